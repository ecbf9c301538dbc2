package audio

import android.os.Handler

/** Tells [listener] of audio events on [handler]'s thread; with no handler nothing is told. */
class AudioEventDispatcher(val handler: Handler?, val listener: AudioListener)
