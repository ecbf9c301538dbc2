package renderer

import dispatch.ViewHandler

/** Hands [event] to the view handler's target on the thread that runs it. */
class HandlerTask(
    val viewHandler: ViewHandler,
    val event: CaptureEvent,
    val kind: Int,
) : Runnable {
    override fun run() {
        viewHandler.target.onCaptureEvent(event)
    }
}
