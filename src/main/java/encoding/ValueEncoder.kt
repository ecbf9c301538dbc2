package encoding

/** Gives the plain value (a string, a number, a map...) that stands for [value] in JSON. */
fun interface ValueEncoder {
    fun encode(value: Any): Any?
}
