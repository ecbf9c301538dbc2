package images

import android.content.ContentResolver
import android.net.Uri
import app.tasks.TaskRunner

/**
 * An image kept in memory as the bytes that [uri] points at.
 */
class CachedImage(private val resolver: ContentResolver, val uri: Uri) {
    @Volatile
    var loading = false

    @Volatile
    var bytes: ByteArray? = null
        private set

    /** Loads the image again from its uri; without [force], only when nothing is loaded yet. */
    fun refresh(force: Boolean) {
        if (force || bytes == null) {
            loading = true
            TaskRunner(21, this, uri).run()
        }
    }

    fun load(uri: Uri) {
        bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
    }
}
