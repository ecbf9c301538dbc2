/*
 * Sends an error message with its throwable to the Android log at error level.
 */
package platform

import android.util.Log

object Logger {
    @JvmStatic
    fun logError(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
