package wrappers

import results.PendingResult

/** Completes [result] once a remote call has gone out. */
class TaskSource {
    val result = PendingResult()

    fun setResult(value: Any?) {
        result.complete(value)
    }
}
