package graph

/** The quirks that a device has. */
class Quirks(private val quirks: List<Any>) {
    /** The quirk of [type], or null when the device does not have it. */
    fun <T> get(type: Class<T>): T? = quirks.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
}
