package loader

import android.net.Uri

/** The cached images, by the uri that they were loaded from. */
class ImageStore {
    val images = HashMap<Uri, Any?>()
}
