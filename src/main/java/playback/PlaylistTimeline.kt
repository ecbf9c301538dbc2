package playback

import timeline.MediaTimeline

/** A timeline made of the [windows] of a playlist, each a [MediaTimeline] with its own periods. */
class PlaylistTimeline(val windows: Array<Any?>) :
    MediaTimeline(windows.fold(emptyMap()) { periods, window -> periods + (window as MediaTimeline).periodOffsets })
