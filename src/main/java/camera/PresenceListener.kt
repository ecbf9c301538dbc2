package camera

import images.CameraKey

/** Hears which cameras come and go; handed in by the app. */
interface PresenceListener {
    fun onCameraAdded(id: String)

    fun onCameraRemoved(id: String)

    fun onPresenceChanged(added: Set<CameraKey>, removed: Set<CameraKey>)
}
