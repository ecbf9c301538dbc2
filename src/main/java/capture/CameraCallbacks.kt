/*
 * An interface with one method that takes a capture job to handle.
 */
package capture

interface CameraCallbacks {
    fun handleRequest(job: CaptureJob)
}
