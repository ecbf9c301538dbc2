package camera

/** The camera ids that the rest of the app sees. */
class CameraRepository : CameraListListener {
    @Volatile
    private var cameras: List<String> = emptyList()

    override fun onCamerasUpdated(cameraIds: List<String>) {
        cameras = cameraIds
    }

    fun getCameras(): List<String> = cameras
}
