package concurrent

/**
 * Marks the threads that are running a guarded task.
 */
class ThreadGuard {
    val threadFlag = ThreadLocal<Boolean>()
}
