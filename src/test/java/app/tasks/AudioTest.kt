/*
 * Drives a Recorder's kind-99 recording loop on a daemon thread and checks what its listener
 * hears: states in order, error classes, and the session and AudioRecord once the loop ends. Tests
 * poll with a five-second limit since the loop runs on its own thread. Two last tests cover
 * AudioAttrs conversion and audio sink errors.
 */
package app.tasks

import android.media.AudioAttributes
import android.media.AudioRecord.RECORDSTATE_RECORDING
import android.media.AudioRecord.STATE_UNINITIALIZED
import android.os.Handler
import android.os.Looper
import app.core.TaskDispatcher
import attributes.AudioAttrs
import audio.AudioEventDispatcher
import audio.AudioRenderer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import recorder.RecorderState.PAUSE
import recorder.RecorderState.RECORD
import recorder.RecorderState.STOP
import recording.Recorder
import recording.RecorderListener
import recording.StateSink

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    // What listeners hear (a recorder's errors by class), from any thread.
    private val heard = Collections.synchronizedList(ArrayList<Any?>())
    /**
     * The default output; a non-empty buffer shows the loop has written encoded data.
     */
    private val out = ByteArrayOutputStream()

    private fun recorder(source: Int = 1, output: OutputStream = out) = Recorder(source, object : RecorderListener {
        override val stateSink = StateSink { heard.add(it) }
        override fun onError(e: Exception) { heard.add(e::class) }
    }, output)

    // The recording loop (the last kind), on a daemon thread so a failing test cannot hang.
    private fun start(r: Recorder, latch: CountDownLatch = CountDownLatch(1)) =
        Thread(TaskRunner(99, r, latch)).apply { isDaemon = true; start() }

    private fun waitFor(done: () -> Boolean) {
        // Deadline five seconds ahead in nanoseconds; polling every 10 ms fails the test once past
        // it.
        val end = System.nanoTime() + 5e9
        while (!done()) { assertTrue(System.nanoTime() < end); Thread.sleep(10) }
    }

    @Test
    fun recordsEncodedAudioToTheOutputUntilStopped() {
        val r = recorder()
        val latch = CountDownLatch(1)
        val thread = start(r, latch)
        // The latch falls once recording has started, so the session already exists here.
        assertTrue(latch.await(5, SECONDS))
        val record = r.session!!.audioRecord
        assertEquals(RECORDSTATE_RECORDING, record.recordingState)
        waitFor { out.size() > 0 }
        r.stopped.set(true)
        thread.join(5000)
        // Stopping clears the session and releases the AudioRecord, whose state turns
        // uninitialized; only RECORD and STOP were heard.
        assertEquals(listOf(RECORD, STOP, null, STATE_UNINITIALIZED), heard + r.session + record.state)
    }

    @Test
    fun pauseWithAResumePendingWaitsForTheSignal() {
        // Paused with a resume pending, the loop reports PAUSE and waits on resumeSignal.
        val r = recorder().apply { paused.set(true); pendingResume = Unit }
        val thread = start(r)
        waitFor { PAUSE in heard }
        r.paused.set(false)
        // paused is cleared before the release, so the loop finds it false once woken.
        r.resumeSignal.release()
        waitFor { out.size() > 0 }
        r.stopped.set(true)
        thread.join(5000)
        assertEquals(listOf(RECORD, PAUSE, STOP), heard)
    }

    @Test
    fun errorsReachTheListenerAndStillCleanUp() {
        // An invalid source fails before recording starts (the encoder is still released, which
        // flushes the output); a failing output fails the loop after.
        val latch = CountDownLatch(1)
        val flushed = object : OutputStream() {
            override fun write(b: Int) {}
            override fun flush() { heard.add("flush") }
        }
        // Runs on the test thread and returns after the failure; the latch is counted down even
        // so.
        TaskRunner(99, recorder(-7, flushed), latch).run()
        assertEquals(0L, latch.count)
        val r = recorder(output = object : OutputStream() { override fun write(b: Int) = throw IOException() })
        val thread = start(r)
        thread.join(5000)
        // First run: error, flush, STOP, with no RECORD. Second run: RECORD, the write's
        // IOException, STOP, and the session is cleared.
        assertEquals(
            listOf(IllegalArgumentException::class, "flush", STOP, RECORD, IOException::class, STOP, null),
            heard + r.session
        )
    }

    @Test
    fun audioAttrsBuildPlatformAttributes() {
        // Content type movie, flag hardware A/V sync, usage alarm.
        val d = TaskDispatcher(AudioAttrs(3, 16, 4))
        val a = d.target as AudioAttributes
        // Capture policy 1 and spatialization behavior 0 are the platform builder's defaults; only
        // the three given values are set.
        assertEquals(
            listOf(2, 3, 16, 4, 1, 0),
            listOf(d.kind, a.contentType, a.flags, a.usage, a.allowedCapturePolicy, a.spatializationBehavior)
        )
    }

    @Test
    fun sinkErrorIsLoggedAndPostedToTheListener() {
        val error = Exception()
        for (h in listOf(null, Handler(Looper.getMainLooper()))) {
            TaskDispatcher(0, AudioRenderer(AudioEventDispatcher(h) { heard.add(it) })).onAudioSinkError(error)
        }
        // Nothing arrives before the looper runs.
        assertTrue(heard.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // Only one delivery: the handler-less event is never heard, yet both are logged.
        assertEquals(listOf(error), heard)
        val logs = ShadowLog.getLogsForTag("MediaCodecAudioRenderer")
        assertEquals(2, logs.count { it.msg == "Audio sink error" && it.throwable === error })
    }
}
