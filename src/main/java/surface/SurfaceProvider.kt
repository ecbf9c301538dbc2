package surface

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import gl.GlRenderer
import java.util.concurrent.Executor

/**
 * Feeds the camera's frames to [renderer], which draws them onto the registered output [surfaces].
 */
open class SurfaceProvider(
    val executor: Executor,
    val renderer: GlRenderer,
    val handler: Handler?,
) : SurfaceTexture.OnFrameAvailableListener {
    val surfaces = HashMap<SurfaceWrapper, Surface>()

    /** How many input surfaces have been provided. */
    var frameCount = 0

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        renderer.drawFrame(surfaceTexture)
    }
}
