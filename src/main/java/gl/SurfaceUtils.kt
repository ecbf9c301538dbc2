package gl

object SurfaceUtils {
    /** Makes the context current on the calling thread, or clears it when [current] is false. */
    @JvmStatic
    fun makeCurrent(glContext: GlContext, current: Boolean) {
        glContext.currentThread = if (current) Thread.currentThread() else null
    }

    /** The GL thread gives up the context, which the calling thread now holds. */
    @JvmStatic
    fun release(glThread: GlThread) {
        glThread.holdsContext = false
    }
}
