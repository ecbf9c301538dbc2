package segments

import ranges.UriRange

/** The segments of a media period: their numbers, times and where each is fetched from. */
interface SegmentIndex {
    fun segmentAt(time: Long, periodDuration: Long): Long

    fun firstSegment(): Long

    fun isExplicit(): Boolean

    fun nextAvailableTime(periodDuration: Long, now: Long): Long

    fun firstAvailableSegment(periodDuration: Long, now: Long): Long

    fun segmentCount(periodDuration: Long): Long

    fun availableSegmentCount(periodDuration: Long, now: Long): Long

    fun durationOf(segment: Long, periodDuration: Long): Long

    fun timeOf(segment: Long): Long

    fun segmentUri(segment: Long): UriRange?
}
