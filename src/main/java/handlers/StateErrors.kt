/*
 * Throws a bare IllegalStateException, with no message, whenever it is called.
 */
package handlers

object StateErrors {
    @JvmStatic
    fun throwIllegalState() {
        throw IllegalStateException()
    }
}
