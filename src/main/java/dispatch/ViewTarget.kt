package dispatch

import playback.Player
import renderer.CaptureEvent

/** The view that a [ViewHandler] serves, handed in by the app. */
interface ViewTarget {
    val player: Player

    fun onCaptureEvent(event: CaptureEvent)
}
