package chain

import results.PendingResult

interface AsyncTransform {
    fun apply(o: Any?): PendingResult?
}
