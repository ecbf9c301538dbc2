/*
 * Receives the complete list of camera ids on each update.
 */
package camera

interface CameraListListener {
    fun onCamerasUpdated(cameraIds: List<String>)
}
