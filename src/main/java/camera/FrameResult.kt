/*
 * Declares no members, so instances differ only by identity.
 */
package camera

class FrameResult
