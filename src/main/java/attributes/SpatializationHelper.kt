package attributes

import android.media.AudioAttributes

/** Kept apart so the API 32 call is only loaded where it exists. */
object SpatializationHelper {
    @JvmStatic
    fun apply(builder: AudioAttributes.Builder, behavior: Int) {
        builder.setSpatializationBehavior(behavior)
    }
}
