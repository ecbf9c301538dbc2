/*
 * A session event type with no members or state.
 */
package events

class SessionEvent
