package surface

import android.graphics.SurfaceTexture
import android.view.Surface
import app.tasks.TaskRunner
import camera.OutputSurfaceRequest
import function.ValueConsumer

/** Releases an input surface and its texture once the request is done with them. */
class SurfaceCallback(
    val provider: SurfaceProvider,
    val request: OutputSurfaceRequest,
    val surfaceTexture: SurfaceTexture,
    val surface: Surface,
) : ValueConsumer {
    override fun accept(value: Any?) {
        TaskRunner(12, surface, surfaceTexture).run()
    }
}
