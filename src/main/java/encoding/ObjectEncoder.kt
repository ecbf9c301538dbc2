package encoding

/** Writes [value] as a JSON object, one JsonWriterContext.add for each field. */
fun interface ObjectEncoder {
    fun encode(value: Any, context: JsonWriterContext)
}
