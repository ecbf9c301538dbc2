package images

/** A camera, compared by value. */
data class CameraKey(val id: String, val physicalId: String?, val extras: Any?) {
    fun cameraId(): String = id
}
