package preview

import android.graphics.SurfaceTexture
import android.view.Surface
import app.tasks.TaskRunner
import function.ValueConsumer

/** Releases a preview input surface and its texture once the request is done with them. */
class PreviewCallback(
    val holder: PreviewHolder,
    val surfaceTexture: SurfaceTexture,
    val surface: Surface,
) : ValueConsumer {
    override fun accept(value: Any?) {
        TaskRunner(12, surface, surfaceTexture).run()
    }
}
