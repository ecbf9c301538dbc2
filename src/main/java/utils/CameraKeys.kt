/*
 * Builds a CameraKey from an id, optional physical id and extras.
 */
package utils

import images.CameraKey

object CameraKeys {
    @JvmStatic
    fun create(id: String, physicalId: String?, extras: Any?): CameraKey = CameraKey(id, physicalId, extras)
}
