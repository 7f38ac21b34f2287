package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;

/**
 * Audio counterpart of VideoPacketForwarder: hands every encoded audio packet to each media queue
 * of the capture controller.
 */
public final class AudioEncoderCallback implements Codec.Listener {
    public final VideoCaptureController controller;
    /**
     * With a backup muxer two queues consume the packets, so each gets its own copy.
     */
    public final boolean copyPackets;

    public AudioEncoderCallback(VideoCaptureController controller, boolean copyPackets) {
        this.controller = controller;
        this.copyPackets = copyPackets;
    }

    @Override
    public void onMediaCodecFailed(Exception e) {
        // Codec failures are only reported here, and capture keeps running.
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    public void onMediaPacketProcessed(DataBuffer packet) {
        for (MediaQueue queue : controller.mediaQueues) {
            if (copyPackets) {
                // Codec info is checked first, since it is also an AudioPacket.
                if (packet instanceof AudioCodecInfoPacket) {
                    queue.addAudioPacket(new AudioCodecInfoPacket((AudioCodecInfoPacket) packet));
                } else if (packet instanceof AudioPacket) {
                    queue.addAudioPacket(new AudioPacket((AudioPacket) packet));
                }
            } else {
                queue.addAudioPacket(packet);
            }
        }
    }

    /**
     * Replays are built from video only.
     */
    @Override
    public void onReplayRequested(OverlayReplay item) {
    }
}
