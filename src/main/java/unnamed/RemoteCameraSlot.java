/*
 * Receives one remote camera's audio and video packets and passes them to the switcher while one
 * is set. Video is also decoded locally into the slot's surface through previewQueue. A codec info
 * packet replaces the decoder; later packets are queued and fed to it, and release stops the
 * camera and drops the decoder.
 */
package unnamed;

import android.view.Surface;

import com.software.illusions.unlimited.filmit.activity.MultiCameraActivity;
import com.software.illusions.unlimited.filmit.activity.RemoteCameraAudioStreamListener;
import com.software.illusions.unlimited.filmit.activity.RemoteCameraVideoStreamListener;
import com.software.illusions.unlimited.filmit.codec.decoder.video.LoggingListener;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoDecoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.model.queue.VideoPacketQueue;

/**
 * One remote camera of the multi-camera screen: its video is decoded to its preview surface, and
 * while the switcher has picked this slot, its packets also go to the switcher's output.
 */
public final class RemoteCameraSlot implements RemoteCameraAudioStreamListener,
        RemoteCameraVideoStreamListener {
    public final Surface surface;
    public final CaptureConfig.Video videoConfig;
    public final VideoPacketQueue previewQueue = new VideoPacketQueue();
    /**
     * This field is volatile, and each callback reads it once into a local, so one packet goes
     * through a single switcher value even if it is changed or cleared at the same time.
     */
    public volatile CameraSwitcher switcher;
    public MultiCameraActivity.RemoteCamera camera;
    public VideoDecoder decoder;

    public RemoteCameraSlot(Surface surface, CaptureConfig.Video videoConfig) {
        this.surface = surface;
        this.videoConfig = videoConfig;
    }

    @Override
    public void onVideoPacketReceived(VideoPacket videoPacket) {
        CameraSwitcher switcher = this.switcher;
        if (switcher != null) {
            // The switcher gets a new packet built from this one, while the original stays with
            // the preview path, which may queue or free it.
            switcher.onVideoPacket(this, new VideoPacket(videoPacket));
        }
        if (videoPacket instanceof VideoCodecInfoPacket) {
            if (decoder != null) {
                // The old decoder is released and the queue cleared before the new decoder starts,
                // so packets queued for it are dropped rather than fed to the new one.
                decoder.release();
            }
            previewQueue.clear();
            decoder = new VideoDecoder(surface, previewQueue, (VideoCodecInfoPacket) videoPacket, videoConfig, new LoggingListener());
            // The surface belongs to the screen's preview view.
            decoder.setReleaseSurface(false);
            decoder.start();
        } else if (decoder != null) {
            previewQueue.add(videoPacket);
            decoder.feed();
        } else {
            // Before the first codec info packet, or after release, there is no decoder, so the
            // packet is freed.
            videoPacket.free();
        }
    }

    @Override
    public void onAudioPacketReceived(AudioPacket audioPacket) {
        CameraSwitcher switcher = this.switcher;
        if (switcher != null) {
            switcher.onAudioPacket(this, audioPacket);
        } else {
            // Audio is not played here: without a switcher, the packet is freed.
            audioPacket.free();
        }
    }

    public void release() {
        if (camera != null) {
            camera.stop();
        }
        if (decoder != null) {
            decoder.release();
            // Clearing the decoder means later video packets are freed until another codec info
            // packet arrives.
            decoder = null;
        }
    }
}
