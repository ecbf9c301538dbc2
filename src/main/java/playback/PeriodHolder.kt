/*
 * Holds a period's media timeline, which can be replaced later.
 */
package playback

import timeline.MediaTimeline

class PeriodHolder(var mediaItem: MediaTimeline)
