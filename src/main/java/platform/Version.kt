/*
 * Reads the device API level from Build.VERSION.SDK_INT on each access.
 */
package platform

import android.os.Build

object Version {
    val apiLevel: Int
        get() = Build.VERSION.SDK_INT
}
