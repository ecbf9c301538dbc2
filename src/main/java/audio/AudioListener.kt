/*
 * A single-method callback that is told of an audio sink error.
 */
package audio

fun interface AudioListener {
    fun onAudioSinkError(error: Exception)
}
