package tracking

import images.CameraKey
import java.util.concurrent.ConcurrentHashMap

/**
 * Marks the cameras in use, so that an update cannot take them away.
 */
class CameraTracker {
    private val marked = ConcurrentHashMap.newKeySet<Int>()

    fun mark(id: Int) {
        marked.add(id)
    }

    /** True when a removal takes away a marked camera that [cameras] still holds. */
    fun rejectsRemoval(cameras: List<String>, removals: Set<CameraKey>): Boolean =
        removals.any { it.cameraId() in cameras && it.cameraId().toIntOrNull() in marked }
}
