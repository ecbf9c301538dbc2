package logs

/** The log events sent in one request. */
class LogBatch(val events: List<Any?>)
