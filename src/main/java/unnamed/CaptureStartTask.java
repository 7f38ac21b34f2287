/*
 * Runs one step of a VideoCaptureController's lifecycle, with the step chosen by action, and
 * chains the start sequence by creating new instances. Step 2 builds the muxers, encoders and
 * capture sources, posts step 5 through mainHandler, then runs step 6 directly or hands it to an
 * RTMP URL fetch. Step 6 releases the fetcher and then either posts step 7 (set IDLE) or starts
 * the muxers and arranges step 8 (set CAPTURING). The remaining steps release or stop parts of the
 * controller, apply the mute flag, or forward listener events.
 */
package unnamed;

import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.api.RtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.api.facebook.FbRtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.api.twitch.TwRtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.api.youtube.YtRtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.capture.VideoPacketForwarder;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.capture.metadata.GyroMetadataCapture;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.queue.AudioPacketQueue;
import com.software.illusions.unlimited.filmit.remotecam.RemoteControllerServer;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;
import com.software.illusions.unlimited.filmit.sender.MpegMuxer;
import com.software.illusions.unlimited.filmit.sender.RemoteCameraMuxer;
import com.software.illusions.unlimited.filmit.sender.RtmpMuxer;
import com.software.illusions.unlimited.filmit.utils.AnalyticsController;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Runs one step of the capture controller's lifecycle, selected by {@code action}.
 */
public final class CaptureStartTask implements Runnable {
    /**
     * Values 0 to 10 each have their own case; any other value reports an external mic to the
     * listener.
     */
    public final int action;
    public final VideoCaptureController controller;

    public CaptureStartTask(VideoCaptureController videoCaptureController, int action) {
        this.action = action;
        this.controller = videoCaptureController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoCaptureController videoCaptureController = this.controller;
        switch (action) {
            case 0:
                videoCaptureController.releaseMuxers(false);
                return;
            case 1:
                // Releases the virtual display and stops the projection. From API 34 the
                // projection callback is also unregistered. Both fields are nulled afterwards.
                videoCaptureController.virtualDisplay.release();
                videoCaptureController.virtualDisplay = null;
                videoCaptureController.mediaProjection.stop();
                if (Build.VERSION.SDK_INT >= 34) {
                    videoCaptureController.mediaProjection.unregisterCallback(videoCaptureController.frameBuffer);
                }
                videoCaptureController.mediaProjection = null;
                return;
            case 2:
                AnalyticsController.trackStartCaptureBegin(videoCaptureController, videoCaptureController.captureConfig.getType(), videoCaptureController.captureConfig.getProfile());
                // Computed once and passed to the backup muxer, the audio callback and the video
                // forwarder, so all of them agree on whether a second MpegMuxer receives packets.
                boolean shouldBackupStream = videoCaptureController.shouldBackupStream();
                switch (videoCaptureController.captureConfig.getType()) {
                    case STREAMING:
                        // The Wi-Fi lock is taken only for streaming. With reference counting off,
                        // a single release frees it however often it was acquired. A failure here
                        // is only printed, and streaming setup goes on.
                        WifiManager.WifiLock createWifiLock = DeviceUtils.createWifiLock(videoCaptureController.context);
                        videoCaptureController.wifiLock = createWifiLock;
                        if (createWifiLock != null) {
                            try {
                                createWifiLock.setReferenceCounted(false);
                                videoCaptureController.wifiLock.acquire();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        videoCaptureController.mediaMuxer = new RtmpMuxer(videoCaptureController.captureConfig, videoCaptureController);
                        break;
                    case REMOTE_CAMERA:
                        // The connected controller's socket; with none connected the muxer fails
                        // at init and reports it as a muxer error.
                        RemoteControllerServer remoteCamera = FilmItApp.getSession().getRemoteCamera();
                        videoCaptureController.mediaMuxer = new RemoteCameraMuxer(videoCaptureController.captureConfig,
                                remoteCamera != null && remoteCamera.isRemoteControllerConnected()
                                        ? remoteCamera.getRemoteController().getClientSocket() : null,
                                videoCaptureController);
                        break;
                    case RECORD:
                        videoCaptureController.mediaMuxer = new MpegMuxer(videoCaptureController.captureConfig, videoCaptureController);
                        break;
                }
                // The main muxer's queue is added first and the backup muxer's queue second.
                ArrayList arrayList = videoCaptureController.mediaQueues;
                arrayList.add(videoCaptureController.mediaMuxer.getMediaQueue());
                if (shouldBackupStream) {
                    videoCaptureController.mpegMuxer = new MpegMuxer(videoCaptureController.captureConfig, shouldBackupStream, videoCaptureController);
                    arrayList.add(videoCaptureController.mpegMuxer.getMediaQueue());
                }
                CaptureConfig.Audio audio = videoCaptureController.captureConfig.getAudio();
                boolean muted = videoCaptureController.muted;
                // The audio encoder is created with the current muted flag and started before any
                // audio frames are captured.
                AudioEncoderCallback audioEncoderCallback = new AudioEncoderCallback(videoCaptureController, shouldBackupStream);
                AudioPacketQueue audioPacketQueue = videoCaptureController.audioPacketQueue;
                videoCaptureController.audioEncoder = new AudioEncoder(audioPacketQueue, audio, muted, audioEncoderCallback);
                videoCaptureController.audioEncoder.start();
                FirebaseCrashlytics.getInstance().log("AudioEncoder start");
                AudioFrameCapture audioFrameCapture = new AudioFrameCapture(videoCaptureController.captureConfig.getAudio(), videoCaptureController);
                videoCaptureController.audioFrameCapture = audioFrameCapture;
                // Audio frame capture is always created but is started only when
                // internalAudioCapture is false.
                if (!videoCaptureController.internalAudioCapture) {
                    audioFrameCapture.start();
                }
                // Gyro metadata is captured only when it is enabled and an MpegMuxer is in use,
                // either as the backup or for RECORD.
                if (videoCaptureController.captureConfig.getVideo().isGyroMetadata() && (shouldBackupStream || videoCaptureController.captureConfig.getType() == CaptureConfig.Type.RECORD)) {
                    videoCaptureController.gyroMetadataCapture = new GyroMetadataCapture(videoCaptureController.context, new GyroMetadataCallback(videoCaptureController, 29));
                    videoCaptureController.gyroMetadataCapture.start();
                }
                FirebaseCrashlytics.getInstance().log("AudioFrameCapture start");
                CaptureConfig.Video video = videoCaptureController.captureConfig.getVideo();
                VideoPacketForwarder videoPacketForwarder = new VideoPacketForwarder(videoCaptureController, shouldBackupStream);
                videoCaptureController.videoEncoder = new VideoEncoder(video, videoPacketForwarder);
                videoCaptureController.videoEncoder.start();
                FirebaseCrashlytics.getInstance().log("VideoEncoder start");
                // Step 5 passes the new encoder surface to the listener through mainHandler.
                videoCaptureController.mainHandler.post(new CaptureStartTask(videoCaptureController, 5));
                CaptureStartTask captureStartTask = new CaptureStartTask(videoCaptureController, 6);
                // A fetcher is created only for STREAMING to Facebook, Twitch or YouTube; any
                // other case leaves it null.
                videoCaptureController.rtmpUrlFetcher = null;
                if (videoCaptureController.captureConfig.getType() == CaptureConfig.Type.STREAMING) {
                    switch (videoCaptureController.captureConfig.getDestination()) {
                        case FACEBOOK:
                            videoCaptureController.rtmpUrlFetcher = new FbRtmpUrlFetcher();
                            break;
                        case TWITCH:
                            videoCaptureController.rtmpUrlFetcher = new TwRtmpUrlFetcher();
                            break;
                        case YOUTUBE:
                            videoCaptureController.rtmpUrlFetcher = new YtRtmpUrlFetcher();
                            break;
                        default:
                            break;
                    }
                }
                RtmpUrlFetcher rtmpUrlFetcher = videoCaptureController.rtmpUrlFetcher;
                if (rtmpUrlFetcher == null) {
                    // With no fetcher, step 6 runs at once on the current thread.
                    captureStartTask.run();
                    return;
                } else {
                    // The fetch uses the configured channel, and RtmpUrlCallback is given step 6
                    // to run later.
                    rtmpUrlFetcher.fetch(videoCaptureController.captureConfig.getChannel(), new RtmpUrlCallback(videoCaptureController, captureStartTask));
                    return;
                }
            case 3:
                videoCaptureController.videoFrameCapture.stop();
                return;
            case 4:
                VideoCaptureController.Listener listener = videoCaptureController.listener;
                if (listener != null) {
                    listener.onVideoEncoderSurfaceDestroyed();
                    return;
                }
                return;
            case 5:
                VideoCaptureController.Listener listener2 = videoCaptureController.listener;
                if (listener2 != null) {
                    listener2.onVideoEncoderSurfaceCreated(videoCaptureController.videoEncoder.getSurface());
                    return;
                }
                return;
            case 6:
                // The fetcher is released and cleared first, whichever branch follows.
                RtmpUrlFetcher rtmpUrlFetcher2 = videoCaptureController.rtmpUrlFetcher;
                if (rtmpUrlFetcher2 != null) {
                    rtmpUrlFetcher2.release();
                    videoCaptureController.rtmpUrlFetcher = null;
                }
                // If the controller reports idle, no muxer is started; step 7 is posted to
                // workerHandler to set the IDLE state.
                if (videoCaptureController.isCaptureIdle()) {
                    videoCaptureController.workerHandler.post(new CaptureStartTask(videoCaptureController, 7));
                    return;
                }
                // The backup muxer, when present, is started before the main one.
                MediaMuxer mediaMuxer = videoCaptureController.mpegMuxer;
                if (mediaMuxer != null) {
                    mediaMuxer.start();
                }
                CaptureStartTask captureStartTask2 = new CaptureStartTask(videoCaptureController, 8);
                MediaMuxer mediaMuxer2 = videoCaptureController.mediaMuxer;
                // For an RtmpMuxer, step 8 is registered before start so it runs once the muxer
                // connects. Other muxers get step 8 posted to workerHandler right away.
                if (mediaMuxer2 instanceof RtmpMuxer) {
                    ((RtmpMuxer) mediaMuxer2).setOnConnectedTask(captureStartTask2);
                } else {
                    videoCaptureController.workerHandler.post(captureStartTask2);
                }
                videoCaptureController.mediaMuxer.start();
                FirebaseCrashlytics.getInstance().log("MediaMuxer start");
                return;
            case 7:
                videoCaptureController.setState(VideoCaptureController.State.IDLE);
                return;
            case 8:
                videoCaptureController.setState(VideoCaptureController.State.CAPTURING);
                AnalyticsController.trackStartCaptureComplete(videoCaptureController, videoCaptureController.captureConfig.getType(), videoCaptureController.captureConfig.getProfile());
                // Recording time is counted from the moment the CAPTURING state is set, in
                // wall-clock milliseconds.
                videoCaptureController.recordingStartTime = System.currentTimeMillis();
                return;
            case 9:
                // Releases frame capture and any muxers, then quits the handler thread. quitSafely
                // still handles messages already due but drops ones scheduled for later.
                videoCaptureController.videoFrameCapture.release();
                if (videoCaptureController.mediaMuxer != null || videoCaptureController.mpegMuxer != null) {
                    videoCaptureController.releaseMuxers(false);
                }
                videoCaptureController.handlerThread.quitSafely();
                return;
            case 10:
                // Applies the controller's current muted flag to the running audio encoder.
                videoCaptureController.audioEncoder.setMuted(videoCaptureController.muted);
                return;
            default:
                VideoCaptureController.Listener listener3 = videoCaptureController.listener;
                if (listener3 != null) {
                    listener3.onExternalMicActivated();
                    return;
                }
                return;
        }
    }
}
