/*
 * A step that turns one input into a pending result, or into null.
 */
package chain

import results.PendingResult

interface AsyncTransform {
    fun apply(input: Any?): PendingResult?
}
