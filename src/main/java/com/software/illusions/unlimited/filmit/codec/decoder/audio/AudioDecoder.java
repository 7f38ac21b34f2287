/*
 * Decodes audio packets taken from a PacketQueue and hands each result to the listener as an
 * AudioPacket, without rendering. The format is either the one given through the setter, which
 * also sets the mime type, or one built from the capture config's sample rate and channel count
 * with codecInfo as csd-0. Codec-config output becomes an AudioCodecInfoPacket that carries the
 * codec's output format. feed lets a caller push queued packets whenever idle input buffers exist.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.decoder.Decoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;

import java.nio.ByteBuffer;

import lombok.Setter;

public class AudioDecoder extends Decoder {

    public final AudioCodecInfoPacket codecInfo;
    public final CaptureConfig.Audio audioConfig;

    /**
     * When set before start, this replaces the built format and decides the mime type.
     */
    @Setter
    public MediaFormat mediaFormat;

    public AudioDecoder(@NonNull PacketQueue packetQueue,
                        @NonNull AudioCodecInfoPacket codecInfoPacket,
                        @NonNull CaptureConfig.Audio captureConfig,
                        Listener listener) {
        super(null, packetQueue, listener);
        this.codecInfo = codecInfoPacket;
        this.audioConfig = captureConfig;
    }

    @Override
    public boolean shouldRender() {
        // Output is only read as bytes, so buffers are released without rendering.
        return false;
    }

    @Override
    public String getCodecType() {
        return mediaFormat != null ? mediaFormat.getString(MediaFormat.KEY_MIME)
                : MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    @Override
    public MediaFormat getMediaFormat() {
        if (mediaFormat != null) {
            return mediaFormat;
        }

        MediaFormat format = MediaFormat.createAudioFormat(
                getCodecType(),
                audioConfig.getSampleRate(),
                audioConfig.getChannels()
        );
        format.setByteBuffer(Codec.CSD_0, codecInfo.getData());
        return format;
    }


    @Nullable
    @Override
    public DataBuffer onPacketProcessed(@NonNull ByteBuffer byteBuffer, @NonNull MediaCodec.BufferInfo bufferInfo) {
        // Nothing is produced for the end-of-stream buffer; CodecCallback then releases the codec.
        if (isEndOfStream(bufferInfo)) {
            return null;
        }

        DataBuffer dataBuffer = null;
        if (isCodecConfig(bufferInfo)) {
            // Reads the codec's current output format so the config packet carries it along.
            MediaFormat outputFormat = mediaCodec.getOutputFormat();
            dataBuffer = new AudioCodecInfoPacket(byteBuffer, bufferInfo, outputFormat);
        } else {
            dataBuffer = new AudioPacket(byteBuffer, bufferInfo, bufferInfo.presentationTimeUs);
        }
        return dataBuffer;
    }

    /**
     * Feeds at most one packet per call, and only when a buffer and a packet are both waiting.
     */
    public void feed() {
        if (!availableBufferIdList.isEmpty() && !rawPacketsQueue.isEmpty()) {
            fillInputData();
        }
    }
}
