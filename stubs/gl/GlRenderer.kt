// Stand-in for the app's OpenGL renderer, which draws camera frames onto output surfaces. It draws
// nothing: it keeps its texture names, its GL context and thread, the output surfaces registered with
// it and the last frame transformation it was given.
package gl

import android.graphics.SurfaceTexture
import android.view.Surface

class GlRenderer(
    val textureName: Int,
    val frontTextureName: Int,
    val backTextureName: Int,
) {
    val glContext = GlContext()
    val glThread = GlThread()
    val outputSurfaces = LinkedHashSet<Surface>()

    /** The frame transformation last reported for the input surface. */
    @Volatile
    var transformation: Any? = null

    fun registerOutputSurface(surface: Surface) {
        outputSurfaces.add(surface)
    }

    fun unregisterOutputSurface(surface: Surface) {
        outputSurfaces.remove(surface)
    }

    /** Draws nothing. */
    fun drawFrame(texture: SurfaceTexture) {
    }
}

/** Stand-in for an EGL context: it records the thread that it is current on. */
class GlContext {
    @Volatile
    var currentThread: Thread? = null
}

/** Stand-in for the renderer's GL thread: it records whether it still holds the context. */
class GlThread {
    @Volatile
    var holdsContext = true
}
