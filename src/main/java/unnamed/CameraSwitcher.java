package unnamed;

import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.sender.StudioMuxer;

/**
 * Sends the packets of the picked camera (slot) to the output session. After a switch
 * (slotChanged) the new camera's packets are held back until its next key frame, so the output
 * never starts on a partial picture.
 */
public final class CameraSwitcher {
    public final StudioMuxer session;
    public volatile RemoteCameraSlot slot;
    public volatile boolean slotChanged;

    public CameraSwitcher(StudioMuxer session) {
        this.session = session;
    }

    public void onVideoPacket(RemoteCameraSlot source, VideoPacket videoPacket) {
        if (source != slot) {
            videoPacket.free();
            return;
        }
        if (slotChanged) {
            if (!videoPacket.isKeyframe() && !(videoPacket instanceof VideoCodecInfoPacket)) {
                videoPacket.free();
                return;
            }
            slotChanged = false;
        }
        session.getMediaQueue().addVideoPacket(videoPacket);
    }

    public void onAudioPacket(RemoteCameraSlot source, AudioPacket audioPacket) {
        if (source != slot || slotChanged) {
            audioPacket.free();
            return;
        }
        session.getMediaQueue().addAudioPacket(audioPacket);
    }
}
