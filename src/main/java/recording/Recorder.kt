package recording

import encoding.Encoder
import java.io.OutputStream
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import recorder.RecorderState

/**
 * Records from [audioSource] and writes the encoded audio to [output]. The app's caller stops, pauses
 * and resumes it through [stopped], [paused], [pendingResume] and [resumeSignal].
 */
class Recorder(
    val audioSource: Int,
    val listener: RecorderListener,
    val output: OutputStream,
) {
    @Volatile
    var session: RecordingSession? = null

    val stopped = AtomicBoolean(false)
    val paused = AtomicBoolean(false)

    /** What the caller will resume with; a pause takes effect only while it is set. */
    @Volatile
    var pendingResume: Any? = null

    /** Released by the caller to let a paused recorder go on. */
    val resumeSignal = Semaphore(0)

    fun isRecording(): Boolean = !stopped.get()

    fun onStarted() {
        listener.stateSink.setState(RecorderState.RECORD)
    }

    /** Releases what recording made; either may be null when setup failed early. */
    fun cleanup(session: RecordingSession?, encoder: Encoder?) {
        session?.release()
        encoder?.release()
        listener.stateSink.setState(RecorderState.STOP)
    }
}
