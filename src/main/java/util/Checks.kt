/*
 * Throws an IllegalStateException without message when the condition is false.
 */
package util

object Checks {
    @JvmStatic
    fun check(condition: Boolean) {
        if (!condition) {
            throw IllegalStateException()
        }
    }
}
