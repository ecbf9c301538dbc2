package model

/**
 * What the scanner reports to the Dart side when the camera has started.
 */
data class ScannerState(
    val textureId: Long,
    val width: Double,
    val height: Double,
    val naturalDeviceOrientation: Int,
    val handlesCropAndRotation: Boolean,
    val sensorOrientation: Int,
    val currentTorchState: Int,
    val numberOfCameras: Int,
    val cameraDirection: Int,
)
