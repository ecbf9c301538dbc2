/*
 * A single-method callback that receives each analytics event with its time and id.
 */
package analytics

fun interface AnalyticsListener {
    fun onEvent(eventTime: EventTime, eventId: Int, message: EventMessage)
}
