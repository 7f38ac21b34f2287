package unnamed;

import android.net.wifi.WifiManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;
import com.software.illusions.unlimited.filmit.sender.RtmpMuxer;

/**
 * Stop sequence of the capture controller, run on its capture thread. Step 1 stops the sources
 * and tells the listener, on the main thread, that the encoder surface is going away; step 0 then
 * releases the encoders, so no packet is produced after this point. The muxers are released last,
 * except that a live stream with only a few seconds left in its queue first finishes sending: it
 * reports its progress as system message 8, and the UI ends the capture through
 * finishVideoSendingCompletion (CaptureStartTask step 0).
 */
public final class StopCaptureTask implements Runnable {
    public final VideoCaptureController controller;
    /**
     * When a backup file is being written, the backup is preferred over the rest of the live
     * stream: the stream is not waited for.
     */
    public final boolean preferBackupStream;
    public final int step;

    public StopCaptureTask(VideoCaptureController controller, boolean preferBackupStream, int step) {
        this.controller = controller;
        this.preferBackupStream = preferBackupStream;
        this.step = step;
    }

    @Override
    public final void run() {
        VideoCaptureController controller = this.controller;
        FirebaseCrashlytics.getInstance().log("StopCaptureTask " + step + " " + preferBackupStream);

        if (step == 1) {
            // Sources first: no new audio frames, no sensor samples.
            if (controller.audioFrameCapture != null) {
                controller.audioFrameCapture.stop();
                controller.audioFrameCapture = null;
            }
            if (controller.gyroMetadataCapture != null) {
                controller.gyroMetadataCapture.destroy();
                controller.gyroMetadataCapture = null;
            }
            // With a UI attached, its renderer drops the encoder surface on the main thread before
            // step 0 releases it on this thread. Without one nothing draws into it, and the
            // release follows at once.
            if (controller.listener != null) {
                controller.mainHandler.post(new CaptureStartTask(controller, 4));
                StopCaptureTask releaseStep = new StopCaptureTask(controller, preferBackupStream, 0);
                controller.mainHandler.post(() -> controller.workerHandler.post(releaseStep));
                return;
            }
        }

        // The video encoder is fed through its input surface, so it never receives an
        // end-of-stream buffer; both encoders are released here.
        VideoEncoder videoEncoder = controller.videoEncoder;
        if (videoEncoder != null) {
            controller.videoEncoder = null;
            videoEncoder.stop();
            videoEncoder.release();
        }
        AudioEncoder audioEncoder = controller.audioEncoder;
        if (audioEncoder != null) {
            controller.audioEncoder = null;
            audioEncoder.stop();
            audioEncoder.release();
        }
        controller.audioPacketQueue.clear();

        WifiManager.WifiLock wifiLock = controller.wifiLock;
        if (wifiLock != null) {
            controller.wifiLock = null;
            try {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        controller.firstVideoPacketProcessed = false;
        controller.reducedBitrate = 0;

        MediaMuxer mediaMuxer = controller.mediaMuxer;
        int queuedSeconds = controller.getQueueSizeSeconds();
        boolean waitForStream = mediaMuxer instanceof RtmpMuxer
                && controller.captureConfig != null
                && controller.captureConfig.getType() == CaptureConfig.Type.STREAMING
                && controller.listener != null
                && queuedSeconds > 0
                && queuedSeconds <= RtmpMuxer.SENDING_VIDEO_COMPLETION_DURATION_S
                && !(preferBackupStream && controller.mpegMuxer != null);
        if (waitForStream) {
            mediaMuxer.completeVideoSending();
        } else {
            controller.releaseMuxers(false);
        }

        if (controller.stopRequestTime > 0) {
            FirebaseCrashlytics.getInstance().log("Stop took " + (System.currentTimeMillis() - controller.stopRequestTime) + " ms");
            controller.stopRequestTime = 0;
        }
    }
}
