/*
 * Checks the TaskRunner kinds that attach surfaces to a SurfaceProvider or PreviewHolder and that
 * deliver capture events to a view. The executor posts onto the main looper, so work handed to it
 * runs only when idle() drains the looper. Tests assert before and after idle() to see what was
 * deferred. texture and frames reach a Surface's backing SurfaceTexture and its frame handler, so
 * a test can make a texture report a frame. Closing a wrapper or request is expected to unregister
 * the output or invalidate the input surface once the looper runs.
 */
package app.tasks

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import app.core.TaskDispatcher
import camera.FrameResult
import camera.OutputSurfaceRequest
import dispatch.ViewHandler
import dispatch.ViewTarget
import gl.GlRenderer
import java.util.concurrent.Executor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import preview.PreviewHolder
import renderer.CameraHost
import renderer.CaptureEvent
import surface.SurfaceProvider
import surface.SurfaceWrapper

@RunWith(RobolectricTestRunner::class)
class SurfaceTest {
    private val main = Handler(Looper.getMainLooper())
    /**
     * Queues each task on the main looper instead of running it inline.
     */
    private val executor = Executor { main.post(it) }

    private fun gl() = GlRenderer(1, 2, 3)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texture(s: Surface?) = shadowOf(s).surfaceTexture

    /** The handler that setOnFrameAvailableListener gives the texture. */
    private fun frames(t: SurfaceTexture?) = ReflectionHelpers.getField<Handler?>(t, "mOnFrameAvailableHandler")

    /** Kinds 14 and 18: the output is registered, and closing it takes it back out. */
    private fun registers(kind: Int, provider: SurfaceProvider) {
        val surface = Surface(SurfaceTexture(0))
        val wrapper = SurfaceWrapper(surface)
        TaskRunner(kind, provider, wrapper).run()
        // The provider maps the wrapper to its surface, and the renderer holds that surface as an
        // output.
        assertSame(surface, provider.surfaces[wrapper])
        assertEquals(setOf(surface), provider.renderer.outputSurfaces)

        wrapper.close()
        // The registration is undone only after the work posted by close runs.
        idle()
        assertTrue(provider.surfaces.isEmpty() && provider.renderer.outputSurfaces.isEmpty())
    }

    @Test
    fun outputIsRegisteredUntilClosed() = registers(14, SurfaceProvider(executor, gl(), main))

    @Test
    fun previewOutputIsRegisteredUntilClosed() = registers(18, PreviewHolder(executor, gl(), main))

    @Test
    fun inputSurfaceFeedsTheProviderAndIsReleased() {
        var drawn: SurfaceTexture? = null
        // Overriding onFrameAvailable records which texture delivered a frame.
        val provider = object : SurfaceProvider(executor, gl(), main) {
            override fun onFrameAvailable(surfaceTexture: SurfaceTexture) { drawn = surfaceTexture }
        }
        val frame = FrameResult()
        val request = OutputSurfaceRequest(Size(4, 3), false).apply { pendingFrame = frame }
        // Kind 15 counts the input and gives the request the provider's executor. It defers the
        // pending frame, so transformation stays null until idle().
        TaskRunner(15, provider, request).run()
        assertEquals(1, provider.frameCount)
        assertSame(executor, request.listenerExecutor)
        assertNull(provider.renderer.transformation)
        idle()
        // The pending frame reached the new listener through the executor.
        assertSame(frame, provider.renderer.transformation)

        val tex = texture(request.surface)
        // A message on the texture's frame handler makes it report a frame, and after idle() the
        // override has received that texture.
        frames(tex)!!.sendEmptyMessage(0)
        idle()
        assertSame(tex, drawn)

        request.close()
        idle()
        // Closing the request releases its surface once the looper runs.
        assertFalse(request.surface!!.isValid)
    }

    @Test
    fun previewInputsGoToFrontAndBack() {
        val holder = PreviewHolder(executor, gl(), main)
        val front = OutputSurfaceRequest(Size(4, 3), true)
        val back = OutputSurfaceRequest(Size(4, 3), false)
        // The request's boolean picks the texture it fills, front for the first request and back
        // for the second. Each request raises frameCount by one, giving 2.
        TaskRunner(17, holder, front).run()
        TaskRunner(17, holder, back).run()
        assertEquals(2, holder.frameCount)
        assertSame(texture(front.surface), holder.frontTexture)
        assertSame(texture(back.surface), holder.backTexture)
        // Only the back texture hears frames.
        assertNull(frames(holder.frontTexture))
        assertNotNull(frames(holder.backTexture))

        front.close()
        back.close()
        idle()
        assertFalse(front.surface!!.isValid || back.surface!!.isValid)
    }

    @Test
    fun captureEventReachesTheTargetOnTheHandlerOrIsDropped() {
        val events = ArrayList<CaptureEvent>()
        val target = object : ViewTarget {
            // Reading player throws, so the test fails if capture delivery touches it.
            override val player get() = error("unused")
            override fun onCaptureEvent(event: CaptureEvent) { events.add(event) }
        }
        val event = CaptureEvent()
        // With a handler, the event is posted to main and reaches the target only after idle().
        // With a null handler it is dropped, so only the first event arrives.
        TaskRunner(8, TaskDispatcher(0, CameraHost(ViewHandler(main, target))), event).run()
        TaskRunner(8, TaskDispatcher(0, CameraHost(ViewHandler(null, target))), CaptureEvent()).run()
        assertTrue(events.isEmpty())
        idle()
        assertEquals(listOf(event), events)
    }
}
