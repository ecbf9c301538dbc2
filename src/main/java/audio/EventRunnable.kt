package audio

/** Hands [error] to the dispatcher's listener on the thread that runs it. */
class EventRunnable(
    val dispatcher: AudioEventDispatcher,
    val error: Exception,
    val kind: Int,
) : Runnable {
    override fun run() {
        dispatcher.listener.onAudioSinkError(error)
    }
}
