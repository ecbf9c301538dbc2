/*
 * A single-method callback told which image source has an image available.
 */
package camera

fun interface ImageListener {
    fun onImageAvailable(source: ImageSource)
}
