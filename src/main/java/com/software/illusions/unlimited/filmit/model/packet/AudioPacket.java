/*
 * An audio media packet; its buffer contents go through cloneBuffer, and its timestamp is stored
 * apart from the presentation time in bufferInfo.
 */
package com.software.illusions.unlimited.filmit.model.packet;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class AudioPacket extends MediaPacket {

    public AudioPacket(AudioPacket audio) {
        super(audio);
    }

    public AudioPacket(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, long timestamp) {
        super(bufferInfo);

        data = cloneBuffer(buffer);
        this.timestamp = timestamp;
    }
}
