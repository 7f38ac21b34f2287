package com.software.illusions.unlimited.filmit.codec.decoder.video;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;

/**
 * The trim's video decoder renders to a surface, so it delivers no packets; failures are printed.
 */
public final class VideoDecoderCallback implements Codec.Listener {

    @Override
    public final void onReplayRequested(OverlayReplay replay) {
    }

    @Override
    public final void onMediaCodecFailed(Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public final void onMediaPacketProcessed(DataBuffer decodedPacket) {
    }
}
