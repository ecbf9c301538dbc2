/*
 * Carries only an integer kind for an analytics event's message.
 */
package analytics

class EventMessage(val kind: Int)
