package playback

import timeline.PeriodInfo

/**
 * The player's state, updated from the playback thread through [PlaybackUpdate]s.
 */
class PlaybackEngine(var playbackInfo: PlaybackInfo, val periodHolders: List<Any?>) {
    var pendingOperationCount = 0
    var seekPositionMs = 0L
    var seekPending = false
    var currentWindowIndex = 0
    var currentWindowPositionMs = 0L

    /** Filled in place when a period is looked up. */
    val periodInfo = PeriodInfo()

    /** Whether the last applied info moved the position, and the position it moved to. */
    var positionChanged = false
        private set
    var positionUs = -9223372036854775807L
        private set

    fun updatePlaybackInfo(
        info: PlaybackInfo,
        reason: Int,
        positionChanged: Boolean,
        seekPositionMs: Long,
        positionUs: Long,
        windowIndex: Int,
        repeated: Boolean,
    ) {
        playbackInfo = info
        this.positionChanged = positionChanged
        this.positionUs = positionUs
    }
}
