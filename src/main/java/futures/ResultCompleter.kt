package futures

import results.PendingResult

/** Completes [result], the value that callers wait on. */
class ResultCompleter(val result: PendingResult = PendingResult()) {
    fun set(value: Any?) {
        result.complete(value)
    }

    fun setException(error: Throwable) {
        result.completeExceptionally(error)
    }
}
