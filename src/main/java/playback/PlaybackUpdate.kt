package playback

/** Info from the playback thread, with the number of operations it answers. */
class PlaybackUpdate(
    val delta: Int,
    val hasSeek: Boolean,
    val seekPositionMs: Long,
    val info: Any?,
)
