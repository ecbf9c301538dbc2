package util

import android.os.Build

object Version {
    val sdkInt: Int
        get() = Build.VERSION.SDK_INT
}
