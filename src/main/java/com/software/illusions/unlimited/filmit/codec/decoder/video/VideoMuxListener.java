/*
 * Codec listener that adds each processed packet as a video packet to the muxer's media queue and
 * ignores replay and failure events. The decoder's muxer must be set before the first packet
 * arrives, or the forward throws.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.video;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;

public final class VideoMuxListener implements Codec.Listener {

    public final VideoEditorDecoder decoder;

    public VideoMuxListener(VideoEditorDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public final void onReplayRequested(OverlayReplay replay) {
    }

    @Override
    public final void onMediaCodecFailed(Exception ex) {
    }

    @Override
    public final void onMediaPacketProcessed(DataBuffer decodedPacket) {
        decoder.muxer.getMediaQueue().addVideoPacket(decodedPacket);
    }

}
