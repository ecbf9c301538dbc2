package encoding

import android.util.JsonWriter
import java.io.Writer

/**
 * Writes values as JSON to [writer]: nulls, booleans, numbers, strings, maps and iterables as they
 * are, any other type through the encoder that the config holds for its class.
 */
class JsonWriterContext(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, ValueEncoder>,
    private val fallbackEncoder: ObjectEncoder,
    private val ignoreNulls: Boolean,
) {
    val jsonWriter = JsonWriter(writer)

    fun write(value: Any?): JsonWriterContext {
        when (value) {
            null -> jsonWriter.nullValue()
            is Boolean -> jsonWriter.value(value)
            is Number -> jsonWriter.value(value)
            is String -> jsonWriter.value(value)
            is Map<*, *> -> {
                jsonWriter.beginObject()
                value.forEach { (name, field) -> add(name.toString(), field) }
                jsonWriter.endObject()
            }
            is Iterable<*> -> {
                jsonWriter.beginArray()
                value.forEach { write(it) }
                jsonWriter.endArray()
            }
            else -> {
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    write(valueEncoder.encode(value))
                } else {
                    jsonWriter.beginObject()
                    (objectEncoders[value.javaClass] ?: fallbackEncoder).encode(value, this)
                    jsonWriter.endObject()
                }
            }
        }
        return this
    }

    /** Adds a field to the object being written; a null field is left out when nulls are ignored. */
    fun add(name: String, value: Any?): JsonWriterContext {
        if (value == null && ignoreNulls) {
            return this
        }
        jsonWriter.name(name)
        return write(value)
    }

    /** Hands what has been written on to the writer. */
    fun finish() {
        jsonWriter.flush()
    }
}
