package timeline

/**
 * A timeline of periods, each found by its uid with its offset in its window, in microseconds.
 */
open class MediaTimeline(val periodOffsets: Map<Any?, Long>) {
    fun isEmpty(): Boolean = periodOffsets.isEmpty()

    fun getPeriodByUid(uid: Any?, period: PeriodInfo): PeriodInfo {
        period.offsetUs = periodOffsets.getValue(uid)
        return period
    }
}
