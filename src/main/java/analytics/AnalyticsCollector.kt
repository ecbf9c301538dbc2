/*
 * Stamps events with the elapsed-realtime clock and a period key, and hands each one unchanged to
 * the single listener.
 */
package analytics

import android.os.SystemClock
import source.PeriodKey

/** Hands the player's analytics events to [listener]. */
class AnalyticsCollector(val queue: PlaybackQueue, val listener: AnalyticsListener) {
    /**
     * elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock changes.
     */
    fun eventTimeFor(key: PeriodKey): EventTime = EventTime(key, SystemClock.elapsedRealtime())

    fun dispatch(eventTime: EventTime, eventId: Int, message: EventMessage) {
        listener.onEvent(eventTime, eventId, message)
    }
}
