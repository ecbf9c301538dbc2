/*
 * The three states a recorder reports: recording, paused and stopped.
 */
package recorder

enum class RecorderState {
    RECORD,
    PAUSE,
    STOP,
}
