package recording

/** Hears a recorder's state and errors; handed in by the app. */
interface RecorderListener {
    val stateSink: StateSink

    fun onError(e: Exception)
}
