package com.software.illusions.unlimited.filmit.model;

import java.nio.ByteBuffer;

/**
 * A single packet of sample of audio
 */
public class AudioFrame extends DataBuffer {

    public AudioFrame(ByteBuffer src, long timestamp) {
        super();

        // Copies src into a pooled buffer; data is null and the frame corrupted if allocation
        // fails.
        data = cloneBuffer(src);
        this.timestamp = timestamp;
    }
}
