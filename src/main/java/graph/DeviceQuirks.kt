package graph

import android.content.res.Resources
import android.os.Build
import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk

object DeviceQuirks {
    /** The quirks of this device, read from it on each call. */
    @JvmStatic
    fun all(): Quirks {
        val display = Resources.getSystem().displayMetrics
        return Quirks(
            listOfNotNull(
                // Camera devices up to API 28 stay open after their graph closes unless closed too.
                if (Build.VERSION.SDK_INT <= 28) CloseCameraDeviceOnCameraGraphCloseQuirk() else null,
                // A display under 480 px on its short side is too small for the default preview size.
                if (minOf(display.widthPixels, display.heightPixels) < 480) SmallDisplaySizeQuirk() else null,
            )
        )
    }
}
