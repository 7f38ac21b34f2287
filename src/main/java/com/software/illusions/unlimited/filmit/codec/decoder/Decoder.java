/*
 * Base for decoders: it creates a decoder for getCodecType, configures it with getMediaFormat and
 * an optional output Surface, and releases that Surface before the codec is torn down.
 */
package com.software.illusions.unlimited.filmit.codec.decoder;

import android.media.MediaCodec;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;

import java.io.IOException;

public abstract class Decoder extends Codec {
    /**
     * Flag 0 configures the codec as a decoder rather than an encoder.
     */
    protected static final int CONFIGURE_FLAG_DECODE = 0;

    public Surface surface;

    public Decoder(Surface surface, PacketQueue rawPacketsQueue, Listener listener) {
        super(rawPacketsQueue, listener);
        this.surface = surface;
    }

    @Override
    public MediaCodec createMediaCodec() throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(getCodecType());
        decoder.configure(getMediaFormat(), surface,null, CONFIGURE_FLAG_DECODE);
        return decoder;
    }

    @Override
    public void release() {
        try {
            if (surface != null) {
                surface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so a second release does not touch the released Surface again.
        surface = null;
        super.release();
    }

    @Override
    public void stop() {
        super.stop();
        // Release follows at once and does not wait for the end-of-stream buffer to come out.
        release();
    }
}
