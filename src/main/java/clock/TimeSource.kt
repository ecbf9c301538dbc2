package clock

/** A clock, picked by [kind]. */
class TimeSource(val kind: Int)
