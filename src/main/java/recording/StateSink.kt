/*
 * A single-method sink that is handed a recorder's new state.
 */
package recording

import recorder.RecorderState

fun interface StateSink {
    fun setState(state: RecorderState)
}
