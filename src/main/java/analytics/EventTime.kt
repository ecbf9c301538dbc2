package analytics

import source.PeriodKey

/** When an analytics event happened, and in which period. */
data class EventTime(val periodKey: PeriodKey, val realtimeMs: Long)
