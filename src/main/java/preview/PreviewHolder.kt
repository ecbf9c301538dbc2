package preview

import android.graphics.SurfaceTexture
import android.os.Handler
import gl.GlRenderer
import java.util.concurrent.Executor
import surface.SurfaceProvider

/**
 * A [SurfaceProvider] for the preview, with one input texture for each of the front and back cameras.
 */
class PreviewHolder(executor: Executor, renderer: GlRenderer, handler: Handler?) :
    SurfaceProvider(executor, renderer, handler) {
    var frontTexture: SurfaceTexture? = null
    var backTexture: SurfaceTexture? = null
}
