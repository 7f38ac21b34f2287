package unnamed;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.decoder.audio.AudioOverlayDecoder;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.packet.MediaPacket;

/**
 * Feeds the decoded audio of an overlay into its decoder's fixed-size packet queue. A codec
 * failure marks the overlay as having no audio.
 */
public final class AudioOverlayListener implements Codec.Listener {

    public final AudioOverlayDecoder decoder;

    public AudioOverlayListener(AudioOverlayDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onReplayRequested(OverlayReplay replay) {
    }

    @Override
    public void onMediaPacketProcessed(DataBuffer dataBuffer) {
        if (dataBuffer instanceof MediaPacket) {
            decoder.queueFixedPackets((MediaPacket) dataBuffer);
        }
    }

    @Override
    public void onMediaCodecFailed(Exception e) {
        decoder.noAudio = true;
        CameraLog.logException(e);
    }
}
