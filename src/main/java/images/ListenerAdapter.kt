package images

import camera.ImageListener
import camera.ImageSource

/** Tells [listener] of each available image with [source] in place of the reader that had it. */
class ListenerAdapter(
    val kind: Int,
    val source: ImageSource,
    val listener: ImageListener,
) : ImageListener {
    override fun onImageAvailable(source: ImageSource) {
        listener.onImageAvailable(this.source)
    }
}
