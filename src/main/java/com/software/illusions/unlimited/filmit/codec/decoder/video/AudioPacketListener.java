/*
 * Forwards a codec's decoded output to the editor's audio path. Each processed packet is cast to
 * an audio packet and appended to the editor's decoded-audio queue, and replay and failure events
 * are ignored.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.video;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;

public final class AudioPacketListener implements Codec.Listener {

    public final VideoEditorDecoder decoder;

    public AudioPacketListener(VideoEditorDecoder decoder) {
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
        // The cast throws ClassCastException for any buffer that is not an audio packet, so only
        // an audio decoder's output fits here.
        decoder.decodedAudioQueue.add((AudioPacket) decodedPacket);
    }

}
