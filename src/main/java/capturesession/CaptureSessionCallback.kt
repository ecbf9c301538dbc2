/*
 * Holds a single camera2 CameraCaptureSession.CaptureCallback, exposed unchanged as callback.
 */
package capturesession

import android.hardware.camera2.CameraCaptureSession

class CaptureSessionCallback(val callback: CameraCaptureSession.CaptureCallback)
