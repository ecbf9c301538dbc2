package camera

/** Tags attached to a captured image. */
class TagSet private constructor() {
    companion object {
        @JvmField
        val EMPTY = TagSet()
    }
}
