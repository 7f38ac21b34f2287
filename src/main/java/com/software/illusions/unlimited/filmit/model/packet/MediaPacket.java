/*
 * A base media packet that pairs DataBuffer content with its own MediaCodec.BufferInfo; subclasses
 * set data and timestamp themselves.
 */
package com.software.illusions.unlimited.filmit.model.packet;

import android.media.MediaCodec;

import com.software.illusions.unlimited.filmit.model.DataBuffer;

import lombok.Getter;

public class MediaPacket extends DataBuffer {

    @Getter public MediaCodec.BufferInfo bufferInfo;

    public MediaPacket(MediaPacket packet) {
        super(packet);

        cloneBufferInfo(packet.bufferInfo);
    }

    public MediaPacket(MediaCodec.BufferInfo bufferInfo) {
        cloneBufferInfo(bufferInfo);
    }

    public void cloneBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        // Always allocates a fresh BufferInfo, so the packet never holds the passed-in object. A
        // null input leaves offset, size, time and flags at zero.
        this.bufferInfo = new MediaCodec.BufferInfo();
        if (bufferInfo != null)
            this.bufferInfo.set(
                    bufferInfo.offset,
                    bufferInfo.size,
                    bufferInfo.presentationTimeUs,
                    bufferInfo.flags);
    }
}
