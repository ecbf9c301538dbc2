package recording

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaFormat

/**
 * Reads 16-bit mono PCM from [audioSource] at the sample rate of [format].
 */
class RecordingSession(audioSource: Int, format: MediaFormat) {
    private val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
    private val buffer = ByteArray(
        AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    )

    val audioRecord = AudioRecord(
        audioSource,
        sampleRate,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        buffer.size
    )

    /** The next chunk of audio; empty when nothing was read. */
    fun readChunk(): ByteArray {
        val read = audioRecord.read(buffer, 0, buffer.size)
        return if (read > 0) buffer.copyOf(read) else ByteArray(0)
    }

    fun release() {
        audioRecord.release()
    }
}
