/*
 * A snapshot of the timeline, the period key and both positions in microseconds.
 */
package playback

import source.PeriodKey
import timeline.MediaTimeline

class PlaybackInfo(
    val timeline: MediaTimeline,
    val periodId: PeriodKey,
    val positionUs: Long,
    val contentPositionUs: Long,
)
