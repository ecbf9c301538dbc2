/*
 * A callback told either the successful result or the failure's Throwable.
 */
package chain

interface ResultCallback {
    fun onSuccess(result: Any?)

    fun onFailure(error: Throwable)
}
