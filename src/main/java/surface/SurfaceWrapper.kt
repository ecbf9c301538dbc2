package surface

import android.view.Surface
import app.tasks.TaskRunner
import function.ValueConsumer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/**
 * An output surface of the camera pipeline, handed to whoever draws into it.
 */
class SurfaceWrapper(private val surface: Surface) {
    private val listener = AtomicReference<ValueConsumer>()
    private var executor: Executor? = null

    /** Gives out the surface; [listener] hears on [executor] when this output is closed. */
    fun getSurface(executor: Executor, listener: ValueConsumer): Surface {
        this.executor = executor
        this.listener.set(listener)
        return surface
    }

    fun close() {
        executor?.execute(TaskRunner(16, this, listener))
    }
}
