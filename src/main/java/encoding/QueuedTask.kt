/*
 * A queued unit of work with a single run method.
 */
package encoding

fun interface QueuedTask {
    fun run()
}
