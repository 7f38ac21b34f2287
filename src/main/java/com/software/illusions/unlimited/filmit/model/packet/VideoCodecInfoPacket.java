/*
 * A video packet that also carries the codec's MediaFormat; it is built as a non-keyframe with
 * timestamp 0, and copies share the same MediaFormat object.
 */
package com.software.illusions.unlimited.filmit.model.packet;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import lombok.Getter;

public class VideoCodecInfoPacket extends VideoPacket {

    @Getter public final MediaFormat mediaFormat;

    public VideoCodecInfoPacket(
            ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaFormat format) {
        super(buffer, bufferInfo, false, 0);
        mediaFormat = format;
    }

    public VideoCodecInfoPacket(VideoCodecInfoPacket video) {
        super(video);
        mediaFormat = video.mediaFormat;
    }
}
