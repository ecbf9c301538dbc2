/*
 * Formats the message with one argument via String.format, then logs it at debug.
 */
package utils

import android.util.Log

object TransportLog {
    @JvmStatic
    fun debug(tag: String, format: String, arg: Any?) {
        Log.d(tag, String.format(format, arg))
    }
}
