/*
 * Tests image loading and wrapping under Robolectric: a CachedImage read from a file Uri through
 * the content resolver, a loader request that reloads it, TaskDispatcher.wrapImage, and a kind-0
 * dispatcher serving as an ImageSource over a real ImageReader. Frames come from drawing on the
 * reader's surface and idling the main looper, which delivers the reader's callback.
 */
package app.core

import android.graphics.ImageFormat
import android.media.ImageReader
import android.net.Uri
import android.os.Looper
import android.util.Size
import app.tasks.TaskRunner
import camera.ImageSource
import camera.TagSet
import images.CachedImage
import images.Image
import images.ImageInfo
import images.SizedImage
import java.io.File
import loader.ImageLoader
import loader.ImageStore
import loader.LoadRequest
import loader.LoaderCache
import loader.LoaderSession
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wrappers.WrappedImageReader

@RunWith(RobolectricTestRunner::class)
class ImagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val file = File(app.cacheDir, "image")
    private val uri = Uri.fromFile(file)
    private val image = CachedImage(app.contentResolver, uri)

    @Test
    fun loadReadsTheUriThroughTheResolver() {
        file.writeText("abc")
        // Set first, so the assertion shows the load clears the flag.
        image.loading = true
        // Kind 21 loads the Uri into the image on this thread, so its bytes are abc on return.
        TaskRunner(21, image, uri).run()
        assertFalse(image.loading)
        assertEquals("abc", String(image.bytes!!))
    }

    @Test
    fun loadRequestRefreshesTheCachedImage() {
        file.writeText("old")
        image.load(uri)
        file.writeText("new")
        // The store maps the Uri to this very image, so the reload lands on it.
        val store = ImageStore().apply { images[uri] = image }
        TaskRunner(19, ImageLoader(LoaderSession(LoaderCache(store))), LoadRequest(uri)).run()
        // Loaded again although it already held bytes: the refresh is forced.
        assertEquals("new", String(image.bytes!!))
    }

    @Test
    fun wrapImageKeepsSizeAndTimestampWithEmptyTags() {
        // A null image wraps to null.
        assertNull(TaskDispatcher.wrapImage(null))
        val source = object : Image {
            override fun getWidth() = 4
            override fun getHeight() = 3
            override fun getImageInfo() = object : ImageInfo {
                override fun getTimestamp() = 9L
            }
        }
        val wrapped = TaskDispatcher.wrapImage(source)!!
        assertSame(source, wrapped.image)
        assertEquals(Size(4, 3), wrapped.size)
        val details = wrapped.info.details
        assertNull(details.metadata)
        assertSame(TagSet.EMPTY, details.tags)
        assertEquals(9L, details.timestamp)
    }

    /** Draws one frame on the reader's surface, which gives it an image. */
    private fun draw(reader: ImageReader) {
        reader.surface.run { unlockCanvasAndPost(lockCanvas(null)) }
        // The callback is posted to this thread's looper, the main one here, so nothing arrives
        // until it idles.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dispatcherIsAnImageSourceOverTheReader() {
        // A 4 by 3 JPEG reader holding at most three images.
        val reader = ImageReader.newInstance(4, 3, ImageFormat.JPEG, 3)
        val source = TaskDispatcher(0, WrappedImageReader(reader))
        assertEquals(listOf(4, 3, ImageFormat.JPEG, 3),
            listOf(source.getWidth(), source.getHeight(), source.getImageFormat(), source.getMaxImages()))
        assertSame(reader.surface, source.getSurface())
        // Nothing drawn yet, so no image is ready.
        assertNull(source.acquireLatestImage())

        val queued = ArrayList<Runnable>()
        val heard = ArrayList<ImageSource>()
        // The executor only queues runnables, so the test decides when the listener runs.
        source.setListener({ heard.add(it) }, { queued.add(it) })
        draw(reader)
        // Heard only through the executor, with the dispatcher as the source.
        assertTrue(heard.isEmpty())
        queued.forEach { it.run() }
        assertEquals(listOf(source), heard)
        val first = source.acquireNextImage() as SizedImage
        assertEquals(Size(4, 3), first.size)
        // In this environment the first drawn frame is stamped 1 and the second 2.
        assertEquals(1L, first.info.details.timestamp)

        source.clearListener()
        draw(reader)
        // Still one queued task: after clearListener the second frame notifies no one, yet it can
        // be acquired.
        assertEquals(1, queued.size)
        assertEquals(2L, (source.acquireLatestImage() as SizedImage).info.details.timestamp)
        source.close()
        // Robolectric's closed reader refuses to set up images.
        assertThrows(IllegalStateException::class.java) { source.acquireNextImage() }
    }
}
