package camera

import images.CameraKey
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import tracking.CameraTracker

/**
 * Keeps the list of cameras present on the device, fed by TaskDispatcher(5) from the camera presence
 * source, and tells [presenceListener], the repository and [listeners] when it changes. Updates are
 * ignored while it is not [active].
 */
class CameraPresenceProvider(
    val cameraFactory: CameraFactory?,
    val cameraStore: CameraRepository?,
    val tracker: CameraTracker?,
    val refreshTrigger: RefreshTrigger?,
    private val presenceListener: PresenceListener,
) {
    val active = AtomicBoolean(false)
    val lock = Any()

    /** A scheduled retry of the presence source; guarded by [lock]. */
    var retryFuture: Future<*>? = null

    @Volatile
    var currentCameras: List<CameraKey> = emptyList()

    val listeners = CopyOnWriteArrayList<CameraListListener>()

    fun onCameraRemoved(id: String) {
        presenceListener.onCameraRemoved(id)
    }

    fun onCameraAdded(id: String) {
        presenceListener.onCameraAdded(id)
    }

    fun notifyChanged(added: Set<CameraKey>, removed: Set<CameraKey>) {
        presenceListener.onPresenceChanged(added, removed)
    }
}
