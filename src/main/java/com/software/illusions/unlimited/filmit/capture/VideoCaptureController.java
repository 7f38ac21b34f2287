package com.software.illusions.unlimited.filmit.capture;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.api.RtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.capture.metadata.GyroMetadataCapture;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.model.AudioFrame;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.SystemMessage;
import com.software.illusions.unlimited.filmit.model.destination.CaptureDestination;
import com.software.illusions.unlimited.filmit.model.error.ErrorCritical;
import com.software.illusions.unlimited.filmit.model.error.ErrorInfo;
import com.software.illusions.unlimited.filmit.model.error.ErrorInitialization;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.queue.AudioPacketQueue;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;
import com.software.illusions.unlimited.filmit.sender.MpegMuxer;
import com.software.illusions.unlimited.filmit.sender.RtmpMuxer;
import com.software.illusions.unlimited.filmit.utils.AnalyticsController;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.Generated;

import unnamed.CameraEventRunnable;
import unnamed.CameraLog;
import unnamed.BitrateUpdateTask;
import unnamed.CaptureStartTask;
import unnamed.DispatchRunnable;
import unnamed.PacketBuffer;
import unnamed.ScreenCaptureStartTask;
import unnamed.StopCaptureTask;

public class VideoCaptureController implements VideoFrameCapture.Listener, AudioFrameCapture.Listener, MediaMuxer.Listener {

    public static final float memoryLimitBytes = Runtime.getRuntime().maxMemory() * 0.9f;

    public final PacketBuffer frameBuffer = new PacketBuffer();
    public final AudioPacketQueue audioPacketQueue = new AudioPacketQueue();
    public final ArrayList<MediaQueue> mediaQueues = new ArrayList<>();

    public Context context;
    public final HandlerThread handlerThread;
    public final Handler workerHandler;
    public final Handler mainHandler;
    public CaptureConfig captureConfig;
    public CaptureStateListener captureStateListener;
    public Listener listener;
    public WifiManager.WifiLock wifiLock;
    /* capturing */
    public boolean screenCaptureRequested;
    public VideoFrameCapture videoFrameCapture;
    public AudioFrameCapture audioFrameCapture;
    public GyroMetadataCapture gyroMetadataCapture;
    public VideoEncoder videoEncoder;
    public AudioEncoder audioEncoder;
    public MediaMuxer mediaMuxer;
    public MpegMuxer mpegMuxer;
    public RtmpUrlFetcher rtmpUrlFetcher;
    /* screen capture */
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    /* audio */
    public boolean muted;
    public boolean internalAudioCapture;
    /* check limits */
    public long lastBatteryCheckTime;
    public long lastMemoryCheckTime;
    public long lastDurationCheckTime;
    public final BatteryManager batteryManager;
    /* recording time */
    public long recordingStartTime;

    public long stopRequestTime = 0; // stop current recording request time
    public boolean started = false;
    public boolean firstVideoPacketProcessed = false;

    public State state = State.IDLE;

    public int reducedBitrate;

    public interface CaptureStateListener {
        void onCaptureStateChanged(State state);
    }

    public interface Listener extends VideoFrameCapture.Listener, CaptureStateListener {

        void onSystemMessage(Bundle message);

        void onExternalMicActivated();

        void onVideoEncoderSurfaceCreated(Surface inputSurface);

        void onVideoEncoderSurfaceDestroyed();

        void onReplayRequested(OverlayReplay overlay);

        void onStoppedFromNotification();

        void onCaptureControllerError(Exception error);
    }

    public enum State {IDLE, STARTING, CAPTURING, STOPPING}

    public VideoCaptureController(Context context) {
        this.context = context;

        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.setPriority(Thread.NORM_PRIORITY);
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler();

        workerHandler.post(new CameraEventRunnable(15, this, context));
    }

    /**
     * Check queue limits.
     */
    public static void checkQueueLimits(VideoCaptureController captureController) {
        if (System.currentTimeMillis() - captureController.lastMemoryCheckTime > CaptureDestination.MAX_MEMORY_CHECK_TIMEOUT_MS) {
            captureController.lastMemoryCheckTime = System.currentTimeMillis();

            long queuesSize = captureController.audioPacketQueue.getSizeBytes();
            for (MediaQueue mediaQueue : captureController.mediaQueues) {
                queuesSize += mediaQueue.getSizeBytes();
            }

            if (queuesSize > memoryLimitBytes) {
                captureController.onSystemMessage(SystemMessage.create(9));
                captureController.stopCapture(false);
            } else if (captureController.captureConfig.getType() == CaptureConfig.Type.STREAMING) {
                if (captureController.getQueueSizeSeconds() >= RtmpMuxer.SLOW_SENDING_ERROR_DURATION_S) {
                    captureController.onSystemMessage(SystemMessage.create(11));
                    captureController.releaseMuxers(captureController.mpegMuxer != null);

                    final int maxBitrate = captureController.captureConfig.getVideo().getBitrate().getMax();
                    captureController.workerHandler.post(new BitrateUpdateTask(captureController, maxBitrate, 3));
                } else if (captureController.getQueueSizeSeconds() >= RtmpMuxer.SLOW_SENDING_WARNING_DURATION_S) {
                    captureController.onSystemMessage(SystemMessage.create(10));
                }
            } else if (FileUtils.isSdCard()) {
                if (captureController.getQueueSizeSeconds() >= MpegMuxer.SLOW_SD_CARD_WRITING_ERROR_DURATION_S) {
                    captureController.onSystemMessage(SystemMessage.create(16));
                    captureController.stopCapture(false);
                } else if (captureController.getQueueSizeSeconds() >= 20L) {
                    if (captureController.reducedBitrate == 0) {
                        captureController.reducedBitrate = captureController.captureConfig.getVideo().getBitrate().getInitialBitrate();
                    } else {
                        captureController.reducedBitrate *= 0.9;
                    }

                    captureController.workerHandler.post(new BitrateUpdateTask(captureController, captureController.reducedBitrate, 3));
                    captureController.onSystemMessage(SystemMessage.create(15));
                }
            }
        }
    }

    /**
     * Check maximum streaming duration.
     */
    public static void checkMaxDuration(VideoCaptureController captureController) {
        if (captureController.captureConfig.getType() == CaptureConfig.Type.STREAMING &&
                System.currentTimeMillis() - captureController.lastDurationCheckTime > CaptureDestination.MAX_DURATION_CHECK_TIMEOUT_MS) {
            captureController.lastDurationCheckTime = System.currentTimeMillis();
            if (captureController.recordingStartTime > 0 &&
                    System.currentTimeMillis() - captureController.recordingStartTime >=
                            captureController.captureConfig.getVideo().getMaxDuration() - 2 * CaptureDestination.MAX_DURATION_CHECK_TIMEOUT_MS) {
                captureController.onSystemMessage(SystemMessage.create(12));
                captureController.stopCapture(false);
            }
        }
    }

    /**
     * Check battery level.
     */
    public static void checkBatteryLevel(VideoCaptureController captureController) {
        if (System.currentTimeMillis() - captureController.lastBatteryCheckTime > CaptureDestination.MIN_BATTERY_LEVEL_CHECK_TIMEOUT__MS) {
            captureController.lastBatteryCheckTime = System.currentTimeMillis();
            final int batteryLevel = captureController.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            if (batteryLevel > 0) {
                if (batteryLevel < 5) {
                    captureController.onSystemMessage(SystemMessage.create(14));
                    FirebaseCrashlytics.getInstance().recordException(new Exception("MESSAGE_LOW_BATTERY_ERROR"));
                    captureController.stopCapture(false);
                } else if (batteryLevel < 10) {
                    captureController.onSystemMessage(SystemMessage.create(13));
                }
            }
        }
    }

    public void changeCamera(Camera camera) {
        workerHandler.post(new CameraEventRunnable(12, this, camera));
    }

    public void changeMuteState() {
        muted = !muted;

        if (audioEncoder == null) {
            return; // no audio encoder to apply the mute state to
        }

        workerHandler.post(new CaptureStartTask(this, 10));
    }

    public final void releaseMuxers(boolean primaryAborted) {
        if (rtmpUrlFetcher != null) {
            rtmpUrlFetcher.release();
            rtmpUrlFetcher = null;
        }

        // release primary muxer
        if (mediaMuxer != null) {
            mediaMuxer.stop();
            mediaQueues.remove(mediaMuxer.getMediaQueue());
            mediaMuxer.getMediaQueue().clear();
            mediaMuxer = null;
        }

        // release backup muxer
        if (mpegMuxer != null && !primaryAborted) {
            mpegMuxer.stop();
            mediaQueues.remove(mpegMuxer.getMediaQueue());
            mpegMuxer.getMediaQueue().clear();
            mpegMuxer = null;
        }
        if (!primaryAborted) {
            audioPacketQueue.clear();

            lastDurationCheckTime = 0;
            lastMemoryCheckTime = 0;
            recordingStartTime = 0;

            setState(State.IDLE);
            FirebaseCrashlytics.getInstance().log("ReleaseMediaMuxers completed");

            try {
                AnalyticsController.trackStopCaptureComplete(this, captureConfig.getType(), captureConfig.getProfile());
            } catch (Exception e) {
                CameraLog.logException(e);
            }
        }
        if (gyroMetadataCapture != null) {
            gyroMetadataCapture.destroy();
        }
    }

    public final void setState(State newState) {
        if (this.state != newState) {
            this.state = newState;
            mainHandler.post(new CameraEventRunnable(14, this, newState));
        }
    }

    public void execute(Runnable runnable) {
        workerHandler.post(runnable);
    }

    public void finishVideoSendingCompletion() {
        workerHandler.post(new CaptureStartTask(this, 0));
    }

    public int getQueueSizeSeconds() {
        if (!mediaQueues.isEmpty() && mediaMuxer != null) {
            final MediaQueue mediaQueue = mediaQueues.get(0);
            return mediaQueue.getKeyFramesCount() * captureConfig.getVideo().getKeyFrameInterval();
        } else {
            return 0;
        }
    }

    public State getState() {
        return this.state;
    }

    public void handleError(Exception e) {
        if (!isCaptureIdle()) {
            stopCapture(false);
        }

        mainHandler.post(new CameraEventRunnable(10, this, e));
    }

    public boolean isCaptureActive() {
        return state == State.CAPTURING;
    }

    public boolean isCaptureIdle() {
        return state == State.IDLE;
    }

    public @Generated
    boolean isMuted() {
        return muted;
    }

    public boolean isScreenCaptureActive() {
        return virtualDisplay != null;
    }

    @Override
    public void onAudioFrameCaptureError(Exception e) {
        handleError(new ErrorCritical(e, ResourcesUtils.getString(R.string.failed_to_init_audio_capture)));
    }

    @Override
    public void onAudioFrameCaptured(AudioFrame audioFrame) {
        workerHandler.post(new CameraEventRunnable(17, this, audioFrame));
    }

    /**
     * {@link Listener#onCameraClosed(String)}
     */
    @Override
    public void onCameraClosed(String eventCameraId) {
        if (listener != null) listener.onCameraClosed(eventCameraId);
    }

    /**
     * {@link Listener#onCameraError(Exception)}
     */
    @Override
    public void onCameraError(Exception e) {
        if (screenCaptureRequested) {
            DebugUtils.log(e.getMessage());
        } else {
            handleError(new ErrorCritical(e, ResourcesUtils.getString(R.string.failed_to_init_camera)));

            if (listener != null) listener.onCameraError(e);
        }
    }

    /**
     * {@link Listener#onCameraMeteringChanged(VideoFrameCapture.MeteringType, String, boolean)}
     */
    @Override
    public void onCameraMeteringChanged(VideoFrameCapture.MeteringType mType, String eventCameraId, boolean isSupported) {
        if (listener != null) listener.onCameraMeteringChanged(mType, eventCameraId, isSupported);
    }

    /**
     * {@link Listener#onCameraOpened(String)}
     */
    @Override
    public void onCameraOpened(String eventCameraId) {
        if (listener != null) listener.onCameraOpened(eventCameraId);
    }

    /**
     * {@link Listener#onCameraReopen(Camera)}. Call changeCamera first and then the listener.
     */
    @Override
    public void onCameraReopen(Camera camera) {
        changeCamera(camera);
        if (listener != null) {
            listener.onCameraReopen(camera);
        }
    }

    /**
     * {@link Listener#onCameraSettingsUpdated(Camera.ImageSettings)}
     */
    @Override
    public void onCameraSettingsUpdated(Camera.ImageSettings imageSettings) {
        if (listener != null) listener.onCameraSettingsUpdated(imageSettings);
    }

    /**
     * {@link Listener#onExternalMicActivated()}
     */
    @Override
    public void onExternalMicActivated() {
        mainHandler.post(new CaptureStartTask(this, 11));
    }

    @Override
    public void onMediaMuxerError(MediaMuxer mediaMuxer, Exception e) {
        if (mediaMuxer.equals(this.mpegMuxer)) {
            handleError(new ErrorInfo(e, ResourcesUtils.getString(R.string.failed_to_init_media_muxer_for_backup)));
        } else {
            switch (captureConfig.getType()) {
                case RECORD:
                    handleError(new ErrorInitialization(e, ResourcesUtils.getString(R.string.failed_to_init_media_muxer_record)));
                    break;
                case STREAMING:
                case REMOTE_CAMERA:
                    handleError(new ErrorInitialization(e, ResourcesUtils.getString(R.string.failed_to_init_media_muxer_stream)));
                    break;
            }
        }
    }

    public void onStoppedFromNotification() {
        if (listener != null) listener.onStoppedFromNotification();
    }

    @Override
    public void onSystemMessage(Bundle message) {
        switch (message.getInt("type")) {
            case 1:
                // apply the requested bitrate
                int newBitrate = message.getInt("bitrate");
                workerHandler.post(new BitrateUpdateTask(this, newBitrate, 3));
                break;
            case 6:
                stopCapture(false);
                break;
            case 7:
                // drop the backup muxer
                if (mpegMuxer != null) {
                    mediaQueues.remove(mpegMuxer.getMediaQueue());
                    mpegMuxer.getMediaQueue().clear();
                    mpegMuxer.stop();
                    mpegMuxer = null;
                }
                break;
        }
        CameraEventRunnable runnable = new CameraEventRunnable(11, this, message);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }else{
            mainHandler.post(runnable);
        }

    }

    /**
     * Release resources
     */
    public void release() {
        listener = null;
        context = null;
        workerHandler.post(new CaptureStartTask(this, 9));
    }

    /**
     * {@link AudioEncoder#setAudioLevelListener(AudioEncoder.AudioLevelListener)}
     */
    public void setAudioLevelListener(AudioEncoder.AudioLevelListener listener) {
        if (audioEncoder != null) {
            audioEncoder.setAudioLevelListener(listener);
        }
    }

    @Generated
    public void setCaptureConfig(CaptureConfig _captureConfig) {
        this.captureConfig = _captureConfig;
    }

    @Generated
    public void setCaptureStateListener(CaptureStateListener _captureStateListener) {
        this.captureStateListener = _captureStateListener;
    }

    @Generated
    public void setInternalAudioCapture(boolean _internalAudioCapture) {
        this.internalAudioCapture = _internalAudioCapture;
    }

    /**
     * Check is backup stream should be created.
     *
     * @return <b>true</b> if backup stream should be created. Otherwise <b>false</b>.
     */
    public boolean shouldBackupStream() {
        return captureConfig.getType() != CaptureConfig.Type.RECORD && captureConfig.isBackupStream();
    }

    /**
     * Start capturing.
     * {@link #startPreview(Camera, Surface, Listener)} should be invoked in advance.
     */
    public void startCapture() {
        setState(State.STARTING);
        FirebaseCrashlytics.getInstance().log("Start capture");

        workerHandler.post(new CaptureStartTask(this, 2));
    }

    /**
     * Start preview.
     *
     * @param listener    {@link Listener}
     * @param surface     preview surface
     * @param videoSource video source {@link Camera}
     */
    public void startPreview(Camera videoSource, Surface surface, Listener listener) {
        this.listener = listener;
        workerHandler.post(new DispatchRunnable(this, videoSource, surface, 12));
        // Send current capture controller state to invoke this handler.
        listener.onCaptureStateChanged(this.state);
    }

    /**
     * Start screen capture.
     */
    public void startScreenCapture(Surface videoInputSurface, int dpi, int resultCode, Intent data, int dstVideoWidth, int dstVideoHeight) {
        screenCaptureRequested = true;
        workerHandler.post(new ScreenCaptureStartTask(this, resultCode, data, dstVideoWidth, dstVideoHeight, dpi, videoInputSurface));
    }

    /**
     * Stop capture.
     */
    public void stopCapture(boolean preferBackupStream) {
        internalAudioCapture = false;
        setState(State.STOPPING);
        if (stopRequestTime == 0) {
            stopRequestTime = System.currentTimeMillis();
        }
        FirebaseCrashlytics.getInstance().log("Stop Capture " + preferBackupStream);

        workerHandler.post(new StopCaptureTask(this, preferBackupStream, 1));
    }

    /**
     * Stop preview on the given surface.
     */
    public void stopPreview(Surface surface) {
        workerHandler.post(new CameraEventRunnable(16, this, surface));
    }

    public void stopScreenCapture() {
        screenCaptureRequested = false;
        workerHandler.post(new CaptureStartTask(this, 1));
    }

    /**
     * Take photo
     *
     * @param listener - callback
     */
    public void takePhoto(VideoFrameCapture.PhotoCaptureListener listener) {
        videoFrameCapture.takePhoto(listener);
    }

    /**
     * Update settings
     *
     * @param settings capture request keys mapped to their values
     */
    public void updateSettings(HashMap<CaptureRequest.Key<?>, Object> settings) {
        workerHandler.post(new CameraEventRunnable(13, this, settings));
    }

    /**
     * Stop preview
     */
    public void stopPreview() {
        workerHandler.post(new CaptureStartTask(this, 3));
    }
}
