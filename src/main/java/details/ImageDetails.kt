/*
 * Holds an image's metadata, tag set and timestamp, all fixed at construction.
 */
package details

import camera.TagSet

class ImageDetails(val metadata: Any?, val tags: TagSet, val timestamp: Long)
