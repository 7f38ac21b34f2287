/*
 * Codec listener that only prints the stack trace of a codec failure. Replay requests and
 * processed packets are dropped, so any decoded output reaching it goes nowhere.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.video;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;

public final class LoggingListener implements Codec.Listener {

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
