package camera

import android.view.Surface
import images.Image
import java.util.concurrent.Executor

/** A source of camera images, such as an image reader. */
interface ImageSource {
    fun setListener(listener: ImageListener, executor: Executor)

    fun getWidth(): Int

    fun getHeight(): Int

    fun getImageFormat(): Int

    fun getMaxImages(): Int

    fun getSurface(): Surface?

    fun acquireLatestImage(): Image?

    fun acquireNextImage(): Image?

    fun clearListener()

    fun close()
}
