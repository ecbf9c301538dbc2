/*
 * An image that reports its width, its height and its timing info.
 */
package images

interface Image {
    fun getWidth(): Int

    fun getHeight(): Int

    fun getImageInfo(): ImageInfo
}
