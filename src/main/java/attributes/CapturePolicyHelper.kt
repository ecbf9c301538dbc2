package attributes

import android.media.AudioAttributes

/** Kept apart so the API 29 call is only loaded where it exists. */
object CapturePolicyHelper {
    @JvmStatic
    fun apply(builder: AudioAttributes.Builder, policy: Int) {
        builder.setAllowedCapturePolicy(policy)
    }
}
