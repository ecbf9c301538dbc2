/*
 * Feeds raw 16-bit mono PCM into a MediaCodec encoder and copies each output buffer it yields to a
 * stream. Call start before write, and call release last. Each write drains the available output
 * so that codec buffers keep cycling.
 */
package encoding

import android.media.MediaCodec
import android.media.MediaFormat
import java.io.OutputStream

/**
 * Encodes 16-bit mono PCM into [format] and writes what the codec gives out to [output].
 */
class Encoder(private val format: MediaFormat, private val output: OutputStream) {
    private val codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
    private val info = MediaCodec.BufferInfo()
    /**
     * Mono 16-bit audio uses two bytes per sample, so 44100 Hz gives 88200 bytes per second.
     */
    private val bytesPerSecond = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * 2L
    private var bytesIn = 0L

    fun start() {
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
    }

    fun write(chunk: ByteArray) {
        var offset = 0
        // A chunk larger than the codec's input buffer goes in over several buffers.
        while (offset < chunk.size) {
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) {
                val buffer = codec.getInputBuffer(index)!!
                val length = minOf(buffer.remaining(), chunk.size - offset)
                buffer.put(chunk, offset, length)
                // The presentation time in microseconds comes from the bytes fed so far: after
                // 88200 bytes at 44100 Hz it is 1,000,000.
                codec.queueInputBuffer(index, 0, length, bytesIn * 1_000_000 / bytesPerSecond, 0)
                offset += length
                bytesIn += length
            }
            drain()
        }
    }

    private fun drain() {
        // Polls with a zero timeout and stops at any negative index, so draining never blocks the
        // writer.
        var index = codec.dequeueOutputBuffer(info, 0)
        while (index >= 0) {
            val bytes = ByteArray(info.size)
            codec.getOutputBuffer(index)!!.position(info.offset).get(bytes)
            output.write(bytes)
            codec.releaseOutputBuffer(index, false)
            index = codec.dequeueOutputBuffer(info, 0)
        }
    }

    fun release() {
        codec.release()
        output.flush()
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
    }
}
