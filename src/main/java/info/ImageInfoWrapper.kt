/*
 * Exposes an ImageDetails record as ImageInfo by passing its timestamp through.
 */
package info

import details.ImageDetails
import images.ImageInfo

class ImageInfoWrapper(val details: ImageDetails) : ImageInfo {
    override fun getTimestamp(): Long = details.timestamp
}
