/*
 * Bridges a Codec's listener calls to a VideoTrimDecoder: each processed buffer is appended to
 * that decoder's decodedAudioQueue, while failures are only printed and replay requests do
 * nothing.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.video;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;

/**
 * Moves decoded audio of a trim into decodedAudioQueue, the input of its audio encoder.
 */
public final class AudioDecoderCallback implements Codec.Listener {

    public final VideoTrimDecoder decoder;

    public AudioDecoderCallback(VideoTrimDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public final void onReplayRequested(OverlayReplay replay) {
    }

    @Override
    public final void onMediaCodecFailed(Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public final void onMediaPacketProcessed(DataBuffer decodedPacket) {
        // The buffer is queued by reference, in the order the codec reports it.
        decoder.decodedAudioQueue.add(decodedPacket);
    }
}
