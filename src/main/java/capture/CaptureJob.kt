/*
 * A capture job type with no members or state of its own.
 */
package capture

class CaptureJob
