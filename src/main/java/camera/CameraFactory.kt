package camera

import java.util.concurrent.atomic.AtomicBoolean

/** Holds the camera ids that cameras are made for; a closed factory takes no more. */
class CameraFactory {
    val closed = AtomicBoolean(false)

    @Volatile
    private var cameraIds: List<String> = emptyList()

    /** The ids that [updateCameras] would keep: each once, in the given order. */
    fun previewIds(ids: List<String>): List<String> = ids.distinct()

    fun updateCameras(ids: List<String>) {
        check(!closed.get()) { "The camera factory is closed" }
        cameraIds = previewIds(ids)
    }

    fun getCameraIds(): List<String> = cameraIds
}
