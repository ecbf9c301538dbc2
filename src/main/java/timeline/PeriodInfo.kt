package timeline

class PeriodInfo {
    /** The period's start within its window, in microseconds. */
    var offsetUs = 0L
}
