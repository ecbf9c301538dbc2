/*
 * Releases a session only by setting its volatile released flag.
 */
package sessions

object SessionUtils {
    @JvmStatic
    fun release(session: Session) {
        session.released = true
    }
}
