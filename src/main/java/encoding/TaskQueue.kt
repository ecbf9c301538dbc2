package encoding

/**
 * Tasks wait here until they are flushed; a negative [state] holds them back.
 */
class TaskQueue {
    val tasks = ArrayList<QueuedTask>()
    var state = 0

    /** Runs the queued tasks in order, each leaving the list before it runs. */
    fun flush() {
        while (tasks.isNotEmpty()) {
            tasks.removeAt(0).run()
        }
    }
}
