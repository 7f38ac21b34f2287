package unnamed;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.capture.video.CameraStateCallback;
import com.software.illusions.unlimited.filmit.capture.video.SessionStateCallback;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoMuxListener;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.model.AudioFrame;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.sender.MpegMuxer;
import com.software.illusions.unlimited.filmit.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One capture, camera, codec or renderer event, run on whichever thread it is posted to. The
 * three-argument form carries a target and a value:
 * <ul>
 * <li>0, 1: OverlaysFragment (a graphic to redraw after its change settled; backup files to share)</li>
 * <li>10 to 17: VideoCaptureController (error, system message, camera change, settings, state,
 * creation of the frame capture, preview stop, captured audio frame)</li>
 * <li>19 to 21: VideoEditorDecoder (result file, set-up on the drawing thread, progress)</li>
 * <li>22: VideoEncoder (replay ready)</li>
 * <li>23, 24: VideoFrameCapture (reopen, error)</li>
 * <li>27, 28: VideoWithOverlaysRenderer (project resolution, current task)</li>
 * </ul>
 * The two-argument form has its own codes: 21 retries a disconnected camera (CameraStateCallback),
 * 22 reports an opened camera (SessionStateCallback).
 */
public final class CameraEventRunnable implements Runnable {
    public final int code;
    public final Object target;
    public final Object value;
    /**
     * True for the two-argument form, whose codes are counted apart.
     */
    public final boolean callbackEvent;

    public CameraEventRunnable(int code, Object target, Object value) {
        this.code = code;
        this.target = target;
        this.value = value;
        this.callbackEvent = false;
    }

    public CameraEventRunnable(Object target, int code) {
        this.code = code;
        this.target = target;
        this.value = null;
        this.callbackEvent = true;
    }

    @Override
    public final void run() {
        if (callbackEvent) {
            runCallbackEvent();
            return;
        }
        switch (code) {
            case 0: {
                // 330 ms after a configuration change the graphic has its new rect, so the
                // editing frame is drawn again around it.
                OverlaysFragment fragment = (OverlaysFragment) target;
                if (fragment.overlaysView != null) {
                    fragment.overlaysView.invalidate();
                }
                return;
            }
            case 1: {
                OverlaysFragment fragment = (OverlaysFragment) target;
                if (fragment.hasActivity()) {
                    IntentUtils.exportOverlays(fragment, (ArrayList) value);
                }
                return;
            }
            case 10: {
                VideoCaptureController controller = (VideoCaptureController) target;
                if (controller.listener != null) {
                    controller.listener.onCaptureControllerError((Exception) value);
                }
                return;
            }
            case 11: {
                VideoCaptureController controller = (VideoCaptureController) target;
                if (controller.listener != null) {
                    controller.listener.onSystemMessage((Bundle) value);
                }
                return;
            }
            case 12: {
                VideoCaptureController controller = (VideoCaptureController) target;
                controller.videoFrameCapture.changeCamera((Camera) value);
                return;
            }
            case 13: {
                VideoCaptureController controller = (VideoCaptureController) target;
                controller.videoFrameCapture.updateSettings((HashMap<CaptureRequest.Key<?>, Object>) value);
                return;
            }
            case 14: {
                VideoCaptureController controller = (VideoCaptureController) target;
                VideoCaptureController.State state = (VideoCaptureController.State) value;
                if (controller.listener != null) {
                    controller.listener.onCaptureStateChanged(state);
                }
                if (controller.captureStateListener != null) {
                    controller.captureStateListener.onCaptureStateChanged(state);
                }
                return;
            }
            case 15: {
                // The frame capture is created on the capture thread, so all of its camera work
                // starts from there.
                VideoCaptureController controller = (VideoCaptureController) target;
                controller.videoFrameCapture = new VideoFrameCapture((Context) value, controller);
                return;
            }
            case 16: {
                VideoCaptureController controller = (VideoCaptureController) target;
                controller.videoFrameCapture.stop((Surface) value);
                return;
            }
            case 17: {
                // Raw PCM goes to the audio encoder's input queue. Frames that arrive after the
                // encoder was released are dropped and their buffers returned to the pool.
                VideoCaptureController controller = (VideoCaptureController) target;
                if (controller.audioEncoder != null) {
                    controller.audioPacketQueue.add((AudioFrame) value);
                } else {
                    ((AudioFrame) value).free();
                }
                return;
            }
            case 19: {
                VideoEditorDecoder decoder = (VideoEditorDecoder) target;
                if (decoder.listener != null) {
                    decoder.listener.onProcessingFinished((Uri) value);
                }
                return;
            }
            case 20:
                prepareDecoder((VideoEditorDecoder) target, (Context) value);
                return;
            case 21: {
                VideoEditorDecoder decoder = (VideoEditorDecoder) target;
                if (decoder.listener != null) {
                    decoder.listener.onProgressChanged(decoder.task, getProgress(decoder, (Bookmark) value));
                }
                return;
            }
            case 22:
                VideoEncoder.notifyReplayRequested((VideoEncoder) target, (OverlayReplay) value);
                return;
            case 23: {
                VideoFrameCapture capture = (VideoFrameCapture) target;
                if (capture.listener != null) {
                    capture.listener.onCameraReopen((Camera) value);
                }
                return;
            }
            case 24: {
                VideoFrameCapture capture = (VideoFrameCapture) target;
                if (capture.listener != null) {
                    capture.listener.onCameraError((Exception) value);
                }
                return;
            }
            case 27: {
                VideoWithOverlaysRenderer renderer = (VideoWithOverlaysRenderer) target;
                renderer.setProjectResolution((CaptureConfig.Resolution) value);
                renderer.setupViewport();
                if (renderer.currentTask != null) {
                    for (OverlayGraphic overlayGraphic : renderer.permanentOverlays) {
                        overlayGraphic.updateConfiguration(renderer.projectResolution, renderer.currentTask.isPortrait());
                        overlayGraphic.updateOverlayRect();
                    }
                }
                return;
            }
            case 28: {
                VideoWithOverlaysRenderer renderer = (VideoWithOverlaysRenderer) target;
                VideoEditorDecoder.VideoEditTask task = (VideoEditorDecoder.VideoEditTask) value;
                renderer.setCurrentTask(task);
                // The video is fitted into the project again with the new clip's size and crop.
                if (renderer.projectResolution != null && task.getCaptureConfig() != null) {
                    renderer.calculateVideoSizeInternal(renderer.projectResolution, task);
                }
                return;
            }
            default:
                FirebaseCrashlytics.getInstance().log("CameraEventRunnable unknown code " + code);
        }
    }

    /**
     * Events of camera callbacks, posted with the two-argument constructor.
     */
    public final void runCallbackEvent() {
        switch (code) {
            case 21: {
                // Retry after a disconnect: the camera is opened again on the camera thread, as
                // SurfaceAddTask does.
                VideoFrameCapture capture = ((CameraStateCallback) target).capture;
                if (capture.camera != null) {
                    capture.cameraHandler.post(() -> capture.openCamera(capture.camera));
                }
                return;
            }
            case 22:
            default: {
                VideoFrameCapture capture = ((SessionStateCallback) target).capture;
                if (capture.listener != null && capture.camera != null) {
                    capture.listener.onCameraOpened(capture.camera.getId());
                }
            }
        }
    }

    /**
     * Export progress in percent of the clip's range, from the time of the last queued frame. A
     * trimmed clip counts from its start point, e.g. 15 s into a 10 s to 30 s trim gives 25.
     */
    public static int getProgress(VideoEditorDecoder decoder, Bookmark range) {
        long start = range.isTrim() ? range.getStartTimestamp() : 0;
        long end = range.isTrim() ? range.getEndTimestamp() : range.getDuration();
        if (end <= start) {
            return 0;
        }
        long progress = (decoder.getTimestamp() - start) * 100 / (end - start);
        return (int) Math.max(0, Math.min(100, progress));
    }

    /**
     * Runs on the renderer's drawing thread before it makes its window surfaces: gives every clip
     * a config read from the file, sets the project config (the first clip's size), hands the
     * output surfaces to the renderer and, outside player mode, builds the encoders and the file
     * muxer of the export.
     */
    public static void prepareDecoder(VideoEditorDecoder decoder, Context context) {
        VideoWithOverlaysRenderer renderer = decoder.renderer;
        for (VideoEditorDecoder.VideoEditTask task : decoder.tasks) {
            if (task.getCaptureConfig() == null) {
                task.setCaptureConfig(readClipConfig(context, task.uri));
            }
        }
        if (decoder.captureConfig == null) {
            CaptureConfig.Resolution clipResolution = decoder.tasks.isEmpty()
                    ? new CaptureConfig.Resolution(1280, 720, CaptureConfig.Video.FPS_30)
                    : decoder.tasks.get(0).getCaptureConfig().getVideo().getResolution();
            CaptureConfig projectConfig = new CaptureConfig();
            projectConfig.getVideo().setResolution(new CaptureConfig.Resolution(clipResolution.getWidth(), clipResolution.getHeight(), CaptureConfig.Video.FPS_30));
            projectConfig.getVideo().setFps(CaptureConfig.Video.FPS_30);
            projectConfig.getVideo().setKeyFrameInterval((int) CaptureConfig.Video.KEYFRAME_INTERVAL_OFFLINE_DEFAULT);
            projectConfig.getVideo().setKeyFrameIntervalN(CaptureConfig.Video.KEYFRAME_INTERVAL_OFFLINE_DEFAULT);
            if (!decoder.tasks.isEmpty()) {
                projectConfig.getVideo().setBitrate(decoder.tasks.get(0).getCaptureConfig().getVideo().getBitrate());
            }
            decoder.captureConfig = projectConfig;
        }
        CaptureConfig config = decoder.captureConfig;
        decoder.mediaQueue = new MediaQueue();
        if (renderer.projectResolution == null) {
            renderer.setProjectResolution(config.getVideo().getResolution());
        }
        if (renderer.currentTask == null && !decoder.tasks.isEmpty()) {
            renderer.setCurrentTask(decoder.tasks.get(0));
        }
        // A player surface is added only when nobody handed the renderer an output yet.
        if (decoder.surface != null && renderer.surfaces.isEmpty()) {
            renderer.addSurface(decoder.surface);
        }
        if (decoder.playerMode) {
            return;
        }

        MpegMuxer muxer = new MpegMuxer(config, new ReplayMuxerListener());
        // The pts of the export start at 0 for both streams, so there is no capture offset.
        muxer.setHandleOffset(false);
        decoder.muxer = muxer;

        decoder.videoEncoder = new VideoEncoder(config.getVideo(), new VideoMuxListener(decoder));
        decoder.videoEncoder.start();
        renderer.addSurface(decoder.videoEncoder.getSurface());

        decoder.audioEncoder = new AudioEncoder(decoder.decodedAudioQueue, config.getAudio(), false, new Codec.Listener() {
            @Override
            public void onReplayRequested(OverlayReplay replay) {
            }

            @Override
            public void onMediaPacketProcessed(DataBuffer dataBuffer) {
                muxer.getMediaQueue().addAudioPacket(dataBuffer);
            }

            @Override
            public void onMediaCodecFailed(Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
        decoder.audioEncoder.setNoPreprocessing(true);
        decoder.audioEncoder.start();

        muxer.start();
    }

    /**
     * Size (turned by the rotation tag), bitrate and 30 fps of a clip. Unreadable values fall back
     * to 1280x720.
     */
    public static CaptureConfig readClipConfig(Context context, Uri uri) {
        int width = -1, height = -1, rotation = 0, bitrate = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            width = VideoEditorDecoder.parseIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = VideoEditorDecoder.parseIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = VideoEditorDecoder.parseIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            bitrate = VideoEditorDecoder.parseIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (width <= 0 || height <= 0) {
            width = 1280;
            height = 720;
        }
        if (rotation == 90 || rotation == 270) {
            int swap = width;
            width = height;
            height = swap;
        }
        CaptureConfig config = new CaptureConfig();
        config.getVideo().setResolution(new CaptureConfig.Resolution(width, height, CaptureConfig.Video.FPS_30));
        if (bitrate > 0) {
            config.getVideo().setBitrate(new CaptureConfig.Bitrate(bitrate));
        }
        return config;
    }
}
