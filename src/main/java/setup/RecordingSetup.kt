package setup

import android.media.MediaCodecInfo
import android.media.MediaFormat
import encoding.Encoder
import recording.Recorder

object RecordingSetup {
    /**
     * The AAC format to record [audioSource] in, and an encoder that writes to the recorder's output.
     */
    @JvmStatic
    fun create(audioSource: Int, recorder: Recorder): Pair<Any, Any> {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000)
        return Pair(Encoder(format, recorder.output), format)
    }
}
