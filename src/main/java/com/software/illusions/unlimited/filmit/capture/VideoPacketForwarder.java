/*
 * Passes each encoded video packet from the codec to every media queue of the controller, then
 * runs the controller's memory, duration and battery checks. Codec failures are only recorded to
 * Crashlytics, and replay requests go to the controller's listener when one is set.
 */
package com.software.illusions.unlimited.filmit.capture;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;

public final class VideoPacketForwarder implements Codec.Listener {
    public final VideoCaptureController controller;
    public final boolean copyPackets;

    public VideoPacketForwarder(VideoCaptureController controller, boolean copyPackets) {
        this.controller = controller;
        this.copyPackets = copyPackets;
    }

    @Override
    public void onMediaCodecFailed(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    public void onMediaPacketProcessed(DataBuffer packet) {
        // The flag is stored on the controller and is not reset here, so this is logged once for
        // as long as the flag stays true.
        if (!controller.firstVideoPacketProcessed) {
            controller.firstVideoPacketProcessed = true;
            FirebaseCrashlytics.getInstance().log("First Video onMediaPacketProcessed");
        }

        for (MediaQueue queue : controller.mediaQueues) {
            // When copying, each queue gets a new packet built from the original; other DataBuffer
            // types are not added.
            if (copyPackets) {
                if (packet instanceof VideoCodecInfoPacket) {
                    queue.addVideoPacket(new VideoCodecInfoPacket((VideoCodecInfoPacket) packet));
                } else if (packet instanceof VideoPacket) {
                    queue.addVideoPacket(new VideoPacket((VideoPacket) packet));
                }
            } else {
                queue.addVideoPacket(packet);
            }
        }
        // These checks run after every packet, but each compares against its last check time and
        // may stop capture.
        VideoCaptureController.checkQueueLimits(controller);
        VideoCaptureController.checkMaxDuration(controller);
        VideoCaptureController.checkBatteryLevel(controller);
    }

    @Override
    public void onReplayRequested(OverlayReplay item) {
        if (controller.listener != null) {
            controller.listener.onReplayRequested(item);
        }
    }
}
