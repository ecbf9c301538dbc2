package encoding

import errors.EncodingException

/**
 * How a JsonWriterContext writes the types it does not write itself. A type with no encoder of its
 * own goes to [fallbackEncoder], which by default fails.
 */
class EncoderConfig(
    val objectEncoders: Map<Class<*>, ObjectEncoder>,
    val valueEncoders: Map<Class<*>, ValueEncoder>,
    val fallbackEncoder: ObjectEncoder = ObjectEncoder { value, _ ->
        throw EncodingException("No encoder for " + value.javaClass.name)
    },
    val ignoreNulls: Boolean = false,
)
