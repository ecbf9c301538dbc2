/*
 * Info about an image; here that is only its timestamp, as a Long.
 */
package images

interface ImageInfo {
    fun getTimestamp(): Long
}
