// Stand-in for the camera library's quirk of this name: only its class is used, as a key in
// graph.DeviceQuirks.
package androidx.camera.camera2.compat.quirk

class CloseCameraDeviceOnCameraGraphCloseQuirk
