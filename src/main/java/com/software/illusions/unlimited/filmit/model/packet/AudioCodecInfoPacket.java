/*
 * An audio packet that also carries the codec's MediaFormat and is built with timestamp 0; the
 * copy constructor shares the same MediaFormat object.
 */
package com.software.illusions.unlimited.filmit.model.packet;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import lombok.Getter;

public class AudioCodecInfoPacket extends AudioPacket {

    @Getter public final MediaFormat mediaFormat;

    public AudioCodecInfoPacket(
            ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaFormat format) {
        super(buffer, bufferInfo, 0);
        mediaFormat = format;
    }

    public AudioCodecInfoPacket(AudioCodecInfoPacket audio) {
        super(audio);
        mediaFormat = audio.mediaFormat;
    }
}
