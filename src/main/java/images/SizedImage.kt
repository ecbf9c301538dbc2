package images

import android.util.Size
import info.ImageInfoWrapper

/** [image] with the given size and info in place of its own. */
class SizedImage(val image: Image, val size: Size, val info: ImageInfoWrapper) : Image {
    override fun getWidth(): Int = size.width

    override fun getHeight(): Int = size.height

    override fun getImageInfo(): ImageInfo = info
}
