/*
 * Runs the forwarding kinds of TaskRunner, each with a receiver and one argument, and checks what
 * reaches the receiver. Most tests use rec, one object that implements every receiver interface
 * and appends what it is handed to got. So the order of got is the order of delivery. Other tests
 * check what happens around the forwarded call. These cover a latch counted down even on a throw,
 * a surface invalid before its texture is released, a thread flag cleared afterwards, a queue that
 * holds tasks until its state reaches 0, and two sessions both released.
 */
package app.tasks

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.view.Surface
import callback.Callback
import camera.FrameResult
import camera.SurfaceOutputEvent
import capture.CameraCallbacks
import capture.CaptureJob
import capturesession.CaptureSessionCallback
import concurrent.ThreadGuard
import encoding.QueuedTask
import encoding.TaskQueue
import events.SessionEvent
import function.ValueConsumer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import sessions.Session
import sessions.SessionManager
import surface.SurfaceWrapper
import util.ValueProvider
import work.SafeTask

@RunWith(RobolectricTestRunner::class)
class PlumbingTest {
    private val got = ArrayList<Any?>()

    /**
     * Answers get with "v" and appends to got each accepted value, session event and capture job;
     * run appends the number 1.
     */
    private val rec = object : ValueProvider, Callback, ValueConsumer, SessionManager, CameraCallbacks, SafeTask {
        override fun get() = "v"
        override fun accept(value: Any?) { got += value }
        override fun onSessionEvent(event: SessionEvent) { got += event }
        override fun handleRequest(job: CaptureJob) { got += job }
        override fun run() { got += 1 }
    }

    /** Kinds 3, 5, 9 and 11 pass their value on. */
    @Test
    fun forwardsReachReceivers() {
        val frame = FrameResult()
        val event = SessionEvent()
        val job = CaptureJob()
        // Kind 3 gets the value from the provider and hands it to the consumer, both rec here.
        TaskRunner(3, rec, rec).run()
        TaskRunner(5, rec, frame).run()
        TaskRunner(9, rec, event).run()
        TaskRunner(11, rec, job).run()
        assertEquals(listOf("v", frame, event, job), got)
    }

    /** The throw reaches the caller; both runs count down. */
    @Test
    fun latchCountsDownOnThrow() {
        val latch = CountDownLatch(2)
        // The latch starts at 2. The good run adds 1 to got and the throwing run adds nothing, yet
        // the count ends at 0.
        TaskRunner(4, rec, latch).run()
        val bad = object : SafeTask { override fun run() = error("x") }
        assertThrows(IllegalStateException::class.java) { TaskRunner(4, bad, latch).run() }
        assertEquals(listOf(1), got)
        assertEquals(0L, latch.count)
    }

    @Test
    fun sequenceAborted() {
        // CameraCaptureSession is abstract, so Robolectric builds an instance of its
        // implementation class to pass as the session.
        val s = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl") as CameraCaptureSession
        TaskRunner(10, CaptureSessionCallback(object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(x: CameraCaptureSession, id: Int) { got += x; got += id }
        }), s).run()
        // The callback is expected to receive the session and a sequence id of -1.
        assertEquals(listOf(s, -1), got)
    }

    /** The texture's release finds the surface invalid. */
    @Test
    fun surfaceReleasedFirst() {
        // lateinit lets the texture's release override read the surface, which can only be built
        // from the texture once it exists.
        lateinit var surface: Surface
        val texture = object : SurfaceTexture(0) {
            override fun release() { got += surface.isValid; super.release() }
        }
        surface = Surface(texture)
        TaskRunner(12, surface, texture).run()
        // A single false means the surface was already released when the texture's release ran.
        assertEquals(listOf(false), got)
    }

    /** The flag lives only while the task runs, even if it throws. */
    @Test
    fun flagOnlyWhileRunning() {
        val guard = ThreadGuard()
        val flag = guard.threadFlag
        // The flag reads true inside the task and null once it returns.
        TaskRunner(13, guard, Runnable { got += flag.get() }).run()
        assertEquals(listOf(true), got)
        assertNull(flag.get())
        assertThrows(IllegalStateException::class.java) { TaskRunner(13, guard, Runnable { error("x") }).run() }
        assertNull(flag.get())
    }

    @Test
    fun consumerHearsOfWrapper() {
        val wrapper = SurfaceWrapper(Surface(SurfaceTexture(0)))
        // The consumer is read from the AtomicReference and receives a SurfaceOutputEvent carrying
        // this wrapper.
        TaskRunner(16, wrapper, AtomicReference(rec)).run()
        assertSame(wrapper, (got.single() as SurfaceOutputEvent).wrapper)
    }

    /** A negative state holds tasks; from 0 on, all run in order and leave. */
    @Test
    fun queueFlushesFromZero() {
        val queue = TaskQueue().apply { state = -1 }
        // While state is -1 nothing runs, and the task waits in queue.tasks.
        TaskRunner(20, queue, QueuedTask { got += 1 }).run()
        assertEquals(1, queue.tasks.size)
        queue.state = 0
        // At state 0 the held task runs before the new one, and the queue empties.
        TaskRunner(20, queue, QueuedTask { got += 2 }).run()
        assertEquals(listOf(1, 2), got)
        assertTrue(queue.tasks.isEmpty())
    }

    @Test
    fun bothSessionsReleased() {
        val refs = List(2) { Ref.ObjectRef<Session>().apply { element = Session() } }
        // Each Ref holds a fresh Session, and kind 22 is expected to release both.
        TaskRunner(22, refs[0], refs[1]).run()
        assertTrue(refs.all { it.element.released })
    }
}
