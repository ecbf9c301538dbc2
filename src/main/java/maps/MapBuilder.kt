package maps

import tuple.Tuple

object MapBuilder {
    /**
     * A map of the given pairs that keeps their order, as the Dart side reads it.
     */
    @JvmStatic
    fun fromPairs(vararg pairs: Tuple): Map<Any?, Any?> {
        val map = LinkedHashMap<Any?, Any?>()
        for (pair in pairs) {
            map[pair.key] = pair.value
        }
        return map
    }
}
