/*
 * Records video only. Each processPacket call takes one video packet from the queue, registers the
 * video track the first time codec info arrives, and then writes the packet. The audio codec info
 * is passed along but is never added as a track.
 */
package com.software.illusions.unlimited.filmit.sender;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

public class ReplayMuxer extends MpegMuxer {

    public ReplayMuxer(final CaptureConfig captureConfig, final Listener listener) {
        super(captureConfig, listener);
    }

    @Override
    public void addTracks(final AudioCodecInfoPacket audioCodecInfoPacket, final VideoCodecInfoPacket videoCodecInfoPacket) {
        // Only the video track is added, and the muxer is started at once; the audio argument is
        // ignored and may be null.
        videoTrackIndex = mediaMuxer.addTrack(videoCodecInfoPacket.getMediaFormat());

        mediaMuxer.start();
    }

    @Override
    public void onMediaInfoPacketsReceived(final AudioCodecInfoPacket audioCodecInfoPacket, final VideoCodecInfoPacket videoCodecInfoPacket) {
        // videoTrackIndex stays -1 until the first track is added, so later codec info packets
        // neither add tracks nor restart the muxer.
        if (videoTrackIndex == -1) {
            addTracks(audioCodecInfoPacket, videoCodecInfoPacket);
        }
    }

    @Override
    public void processPacket() {
        final DataBuffer packet = mediaQueue.pollVideoPacket();

        final boolean isMediaInfoPacket = packet instanceof VideoCodecInfoPacket;

        if (isMediaInfoPacket) {
            this.videoCodecInfoPacket = new VideoCodecInfoPacket((VideoCodecInfoPacket) packet);
            onMediaInfoPacketsReceived(this.audioCodecInfoPacket, this.videoCodecInfoPacket);
        }

        boolean handled = false;

        if (isMediaInfoPacket) {
            // Codec info is written with timestamp 0, while data packets get adjustTimestamp
            // applied to their own timestamp.
            if (handleVideoPacket((VideoPacket) packet, 0L)) {
                handled = true;
                DebugUtils.log(this, "handle VideoCodecInfoPacket 2");
            }
        } else {
            if (packet instanceof VideoPacket) {
                if (handleVideoPacket((VideoPacket) packet, adjustTimestamp(packet.getTimestamp()))) {
                    handled = true;
                }
            }
        }
        // The queue is told only when the packet was written; a null poll or a refused write
        // leaves it unacknowledged.
        if (handled) {
            mediaQueue.packetHandled(false);
        }
    }
}
