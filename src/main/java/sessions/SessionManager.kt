/*
 * Declares one callback that receives each SessionEvent passed to onSessionEvent.
 */
package sessions

import events.SessionEvent

interface SessionManager {
    fun onSessionEvent(event: SessionEvent)
}
