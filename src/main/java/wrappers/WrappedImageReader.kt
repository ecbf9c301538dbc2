/*
 * Adapts a platform ImageReader to ImageSource: size, format, capacity, surface, close and
 * listener removal go straight to the reader, while listener callbacks are re-posted on the
 * caller's executor naming this wrapper, not the reader, as the source. Acquired images come back
 * wrapped, exposing width, height and an info built from the platform timestamp.
 */
package wrappers

import android.media.ImageReader
import android.view.Surface
import camera.ImageListener
import camera.ImageSource
import camera.TagSet
import details.ImageDetails
import images.Image
import images.ImageInfo
import info.ImageInfoWrapper
import java.util.concurrent.Executor

/**
 * The platform [ImageReader] as an [ImageSource].
 */
class WrappedImageReader(private val reader: ImageReader) : ImageSource {
    /** The listener hears on [executor]; the reader's own callback comes on this thread's looper. */
    override fun setListener(listener: ImageListener, executor: Executor) {
        reader.setOnImageAvailableListener({ executor.execute { listener.onImageAvailable(this) } }, null)
    }

    override fun getWidth(): Int = reader.width

    override fun getHeight(): Int = reader.height

    override fun getImageFormat(): Int = reader.imageFormat

    override fun getMaxImages(): Int = reader.maxImages

    override fun getSurface(): Surface? = reader.surface

    override fun acquireLatestImage(): Image? = wrap(reader.acquireLatestImage())

    override fun acquireNextImage(): Image? = wrap(reader.acquireNextImage())

    override fun clearListener() {
        reader.setOnImageAvailableListener(null, null)
    }

    override fun close() {
        reader.close()
    }

    /**
     * A null from the reader, as when no image is queued, stays null; otherwise each getter reads
     * the platform image live, and the info has no metadata and empty tags.
     */
    private fun wrap(image: android.media.Image?): Image? = image?.let {
        object : Image {
            override fun getWidth(): Int = it.width

            override fun getHeight(): Int = it.height

            override fun getImageInfo(): ImageInfo = ImageInfoWrapper(ImageDetails(null, TagSet.EMPTY, it.timestamp))
        }
    }
}
