/*
 * Base for the encoders: builds a MediaCodec encoder for the subclass's MIME type and configures
 * it with the subclass's MediaFormat; queueing and draining are left to Codec.
 */
package com.software.illusions.unlimited.filmit.codec.encoder;

import android.media.MediaCodec;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;

import java.io.IOException;

public abstract class Encoder extends Codec {

    public Encoder(PacketQueue rawPacketsQueue, Listener listener) {
        super(rawPacketsQueue, listener);
    }

    @Override
    public MediaCodec createMediaCodec() throws IOException {
        MediaCodec mediaCodec = MediaCodec.createEncoderByType(getCodecType());
        // No surface and no crypto object are passed; the encode flag is required for an encoder.
        mediaCodec.configure(
                getMediaFormat(),
                null,
                null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        return mediaCodec;
    }
}
