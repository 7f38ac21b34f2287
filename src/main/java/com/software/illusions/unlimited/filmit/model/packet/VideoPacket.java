/*
 * A video media packet whose keyframe flag is fixed at construction and whose settable bitrate
 * starts at 0 and is carried over by the copy constructor.
 */
package com.software.illusions.unlimited.filmit.model.packet;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import lombok.Getter;
import lombok.Setter;

public class VideoPacket extends MediaPacket {

    @Getter public final boolean keyframe;

    @Getter @Setter public int bitrate;

    public VideoPacket(VideoPacket video) {
        super(video);

        keyframe = video.keyframe;
        bitrate = video.bitrate;
    }

    public VideoPacket(
            ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, boolean keyFrame, long timestamp) {
        super(bufferInfo);

        data = cloneBuffer(buffer);
        keyframe = keyFrame;
        this.timestamp = timestamp;
    }
}
