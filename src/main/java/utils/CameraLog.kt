/*
 * Forwards camera messages to android.util.Log under the caller's tag at debug, warning or error
 * level; warnException and error also pass the throwable along.
 */
package utils

import android.util.Log

object CameraLog {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun warnException(tag: String, message: String, error: Throwable) {
        Log.w(tag, message, error)
    }

    @JvmStatic
    fun error(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
