/*
 * A capture event type that declares no members or state.
 */
package renderer

class CaptureEvent
