package camera

/** Asks the camera presence source to report again; handed in by the app. */
fun interface RefreshTrigger {
    fun trigger()
}
