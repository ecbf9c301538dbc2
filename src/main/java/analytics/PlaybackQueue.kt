package analytics

/** The queue of periods; [currentKey] is the one playing. */
class PlaybackQueue {
    @Volatile
    var currentKey: Any? = null
}
