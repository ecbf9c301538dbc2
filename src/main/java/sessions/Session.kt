/*
 * Holds a released flag, volatile so writes show on other threads.
 */
package sessions

class Session {
    @Volatile
    var released = false
}
