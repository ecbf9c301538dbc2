/*
 * Makes a PendingResult through its completedFuture factory, for a value that is already known.
 */
package chain

import results.PendingResult

object FutureUtils {
    @JvmStatic
    fun completed(value: Any?): PendingResult = PendingResult.completedFuture(value)
}
