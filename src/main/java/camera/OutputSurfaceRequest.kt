package camera

import android.util.Size
import android.view.Surface
import function.ValueConsumer
import java.util.concurrent.Executor

/**
 * The camera's request for an input surface of [resolution].
 */
class OutputSurfaceRequest(val resolution: Size, val isFront: Boolean) {
    val lock = Any()

    /** Hears each frame transformation; set with [listenerExecutor] under [lock]. */
    var transformationListener: ValueConsumer? = null
    var listenerExecutor: Executor? = null

    /** A frame transformation that came before any listener was set. */
    var pendingFrame: FrameResult? = null

    var surface: Surface? = null
        private set
    private var executor: Executor? = null
    private var callback: ValueConsumer? = null

    fun provideSurface(surface: Surface, executor: Executor, callback: ValueConsumer) {
        this.surface = surface
        this.executor = executor
        this.callback = callback
    }

    /** The camera is done with the surface: the callback hears it on its executor. */
    fun close() {
        val done = callback ?: return
        executor!!.execute { done.accept(this) }
    }
}
