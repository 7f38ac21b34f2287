/*
 * Decodes mono AAC at 44100 Hz and plays the PCM straight through an AudioTrack started in the
 * constructor. onPacketProcessed writes each output buffer to the track and returns null, so
 * decoded data is consumed here and never sent on. The csd-0 set from codecInfo is replaced by a
 * two-byte AAC config computed in getMediaFormat.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.decoder.Decoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import java.nio.ByteBuffer;

@Deprecated
public class AacAudioDecoder extends Decoder {

    public AudioTrack track;
    public final AudioCodecInfoPacket codecInfo;

    public AacAudioDecoder(PacketQueue queue, AudioCodecInfoPacket codecInfo, CaptureConfig.Audio audioConfig) {
        // There is no surface and no listener, so failures are reported to no one.
        super(null, queue, null);
        // The track is sized with getMinBufferSize for the same rate and layout, and playing
        // starts at once so writes stream straight out.
        this.track = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(
                        44100,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT
                ),
                AudioTrack.MODE_STREAM
        );
        this.codecInfo = codecInfo;
        track.play();
    }

    @Override
    public String getCodecType() {
        return MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    @Override
    public MediaFormat getMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(
                getCodecType(),
                44100,
                1
        );
        format.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC
        );
        // Overwritten below by the computed config under the same key.
        format.setByteBuffer(Codec.CSD_0, codecInfo.getData());


        // Sampling frequencies in the order of the AAC frequency index; the loop finds 44100 at
        // index 4.
        int kSamplingFreq[] = {
                96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };

        int samplingFreq44100 = -1;
        for (int i = 0; i  < kSamplingFreq.length; i++) {
            if (kSamplingFreq[i] ==  44100) {
                DebugUtils.log(this, "kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                samplingFreq44100 = i;
            }
        }


        // Two-byte AAC config: object type (LC), sampling frequency index, channel configuration
        ByteBuffer csd = ByteBuffer.allocate(2);

        // First byte holds the object type in the top five bits and the top three bits of the
        // index below them: with LC = 2 and index 4, this gives (2 << 3) | (4 >> 1) = 0x12.
        csd.put((byte) ((samplingFreq44100 >> 1) | (MediaCodecInfo.CodecProfileLevel.AACObjectLC << 3)));
        csd.position(1);

        int channelConfig = 1; // Mono audio, set to 2 for stereo.
        // Second byte holds the index's lowest bit in bit 7 and the channel count in bits 3 to 6:
        // ((4 << 7) & 0x80) | (1 << 3) = 0x08.
        csd.put(
                (byte) (((samplingFreq44100 << 7) & 0x80) | (channelConfig << 3))
                );
        // Flip sets the limit to 2 and the position to 0, so the codec reads both bytes.
        csd.flip();

        format.setByteBuffer("csd-0", csd);
        return format;
    }

    @Override
    public DataBuffer onPacketProcessed(@NonNull ByteBuffer byteBuffer,
                                        @NonNull MediaCodec.BufferInfo bufferInfo) {


        // The array is sized by the limit, which CodecCallback set to offset plus size.
        int limit = byteBuffer.limit();
        byte[] chunk = new byte[limit];
        byteBuffer.get(chunk);
        byteBuffer.flip();
        track.write(chunk, 0, limit);

        return null;
    }

    @Override
    public void release() {
        // The track is stopped and freed before the codec is released.
        track.stop();
        track.release();
        track = null;
        super.release();
    }

}
