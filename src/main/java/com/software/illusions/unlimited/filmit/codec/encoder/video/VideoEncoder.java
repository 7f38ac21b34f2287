/*
 * Encodes camera frames, which arrive through an input Surface, to H.264 or HEVC, and passes each
 * encoded packet on to several consumers. Each output packet goes through onPacketProcessed. That
 * method drops packets while capture is paused and shifts timestamps by the total pause time. It
 * forwards copies to a remote-controller muxer when one is connected, and keeps a rolling buffer
 * of recent groups of pictures for instant replay. When the session asks for a replay, the buffer
 * is handed to a ReplayMuxer. Once that muxer's queue drains, a replay overlay is posted to the
 * main thread. start must run before output arrives, because it sets the replay buffer's keyframe
 * limit.
 */
package com.software.illusions.unlimited.filmit.codec.encoder.video;

import android.hardware.camera2.params.DynamicRangeProfiles;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.encoder.Encoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.sender.RemoteCameraMuxer;
import com.software.illusions.unlimited.filmit.sender.ReplayMuxer;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.TimestampUtils;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import unnamed.CameraEventRunnable;
import unnamed.CameraLog;
import unnamed.RemoteMuxerListener;
import unnamed.ReplayMuxerListener;

/**
 * Works on one MediaCodec, which the base Encoder class owns; the fields below are the state that
 * successive onPacketProcessed calls share.
 */
public class VideoEncoder extends Encoder {

    public static final int FIRST_KEYFRAME = 0;

    public final CaptureConfig.Video captureConfig;
    public final boolean allowReplay;
    public RemoteCameraMuxer remoteCameraMuxer;

    public Surface inputSurface;
    /**
     * Holds VideoPacket copies from oldest to newest; trimming keeps its head on a keyframe so a
     * replay can start decoding at once.
     */
    public LinkedList replayBuffer;
    /**
     * Counts encoded bytes since the last keyframe, including that keyframe's own bytes.
     */
    public int bytesSinceKeyframe;
    public ReplayMuxer replayMuxer;
    /**
     * Latest codec-config packet; a copy of it heads every replay queue so the replay can be
     * decoded.
     */
    public VideoCodecInfoPacket codecInfoPacket;
    /**
     * Number of keyframes the replay buffer may span, set in start from the replay duration.
     */
    public int maxReplayKeyframes;
    /**
     * Counts keyframes seen while buffering; it is reset only after a replay finishes, so once it
     * passes the limit every new keyframe trims one group from the buffer's head.
     */
    public int keyframeCount;
    /**
     * Encoder timestamp minus the total paused time, so the output timeline has no gaps.
     */
    public long adjustedPresentationTimeUs;
    /**
     * getCapabilitiesForType throws IllegalArgumentException when the codec does not support the
     * given mime type.
     */
    public static boolean isCBRModeSupported(MediaCodecInfo codecCapabilities, String mime) {
        MediaCodecInfo.EncoderCapabilities encoderCapabilities =
                codecCapabilities.getCapabilitiesForType(mime).getEncoderCapabilities();

        return encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
    }
    /**
     * Set once a replay has been delivered, so the replay-start branch does not fire again while
     * the session still reports replay mode.
     */
    public boolean replayFinished = false;

    public VideoEncoder(CaptureConfig.Video captureConfig, Codec.Listener listener) {
        super(null, listener);

        this.captureConfig = captureConfig;
        allowReplay = FilmItApp.getSettings().getUiSettings().isAllowReplay();
        replayBuffer = new LinkedList();
        // A remote muxer is created only if a remote controller is connected when the encoder is
        // built; it sends video alone over the controller's socket.
        if (FilmItApp.getSession().getRemoteCamera() != null
                && FilmItApp.getSession().getRemoteCamera().isRemoteControllerConnected()) {
            remoteCameraMuxer = new RemoteCameraMuxer(FilmItApp.getSettings().getUiStreaming().getCaptureConfig(),
                    FilmItApp.getSession().getRemoteCamera().getRemoteController().getClientSocket(),
                    new RemoteMuxerListener());

            remoteCameraMuxer.getMediaQueue().setOnlyVideo(true);
            remoteCameraMuxer.start();
        }
    }

    @Override
    public String getCodecType() {
        return captureConfig.isHevc()
                ? MediaFormat.MIMETYPE_VIDEO_HEVC
                : MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    @Override
    public MediaFormat getMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(getCodecType(),
                captureConfig.getResolution().getWidth(), captureConfig.getResolution().getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // HEVC gets half the configured bitrate, since it compresses better at the same quality;
        // for example, 8,000,000 becomes 4,000,000 bps.
        int bitrate = captureConfig.getBitrate().getInitialBitrate();
        if (captureConfig.isHevc()) {
            bitrate /= 2;
        }
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, captureConfig.getFps());

        // Devices that accept a float I-frame interval use the fractional value; the others use
        // the integer one.
        if (DeviceUtils.isFloatIFrameSupported()) {
            format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, captureConfig.getKeyFrameIntervalN());
        } else {
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, captureConfig.getKeyFrameInterval());
        }

        if (captureConfig.isHdr() && captureConfig.getDynamicRange() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                long dynamicRange = captureConfig.getDynamicRange();
                // Main is the default when the dynamic range matches none of the three cases; the
                // profile is only set on API 29 and up.
                int profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
                if (dynamicRange == DynamicRangeProfiles.HLG10) {
                    profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10;
                } else if (dynamicRange == DynamicRangeProfiles.HDR10) {
                    profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10;
                } else if (dynamicRange == DynamicRangeProfiles.HDR10_PLUS) {
                    profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus;
                }
                format.setInteger(MediaFormat.KEY_PROFILE, profile);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT2020);
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);

                long dynamicRange = captureConfig.getDynamicRange();
                // HLG gets the HLG transfer, HDR10 and HDR10+ keep ST 2084 (PQ), and any other
                // positive range falls back to SDR.
                int colorTransfer = MediaFormat.COLOR_TRANSFER_ST2084;
                if (dynamicRange == DynamicRangeProfiles.HLG10) {
                    colorTransfer = MediaFormat.COLOR_TRANSFER_HLG;
                } else if (dynamicRange != DynamicRangeProfiles.HDR10
                        && dynamicRange != DynamicRangeProfiles.HDR10_PLUS) {
                    colorTransfer = MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
                }

                format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, colorTransfer);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_HdrEditing, true);
            }
        }
        return format;
    }

    @Override
    public boolean shouldRender() {
        // Frames come in through inputSurface rather than through input buffers, so nothing is
        // rendered here and fillInputData has nothing to fill.
        return false;
    }

    @Override
    public void fillInputData() {

    }

    public Surface getSurface() {
        return inputSurface;
    }

    @Override
    public void init() {
        super.init();

        // If the base init left no codec, no surface is created and getSurface stays null.
        if (mediaCodec == null) {
            CameraLog.logError("VideoEncoder null mediaCodec on init()", FirebaseCrashlytics.getInstance());
            return;
        }

        // MediaCodec allows createInputSurface only after configure and before start, so this must
        // stay inside init.
        inputSurface = mediaCodec.createInputSurface();
        FirebaseCrashlytics.getInstance().log("VideoEncoder inputSurface created " + (inputSurface != null));
    }

    @Override
    public DataBuffer onPacketProcessed(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (isEndOfStream(info)) {
            return null;
        }

        // While paused, every packet is dropped. The pause start is recorded once, on the first
        // dropped packet; a value of 0 means it has not been recorded yet.
        if (FilmItApp.getSession().isCapturePaused()) {
            if (FilmItApp.getSession().getCapturePauseTime() == 0L) {
                FirebaseCrashlytics.getInstance().log("VideoEncoder isCapturePaused");
                FilmItApp.getSession().setCapturePauseTime(TimestampUtils.getTimestampUs());
            }
            return null;
        }

        if (FilmItApp.getSession().isCaptureResume()) {
            // After a resume, output waits for a keyframe so the stream restarts on a frame that
            // can be decoded alone.
            if (!isKeyFrame(info)) {
                FirebaseCrashlytics.getInstance().log("VideoEncoder isCaptureResume");
                return null;
            }

            FilmItApp.Session session = FilmItApp.getSession();
            long oldCapturePauseDuration = session.getCapturePauseDuration();
            // The pause gap is added to the running total. For example, paused at 10 s and resumed
            // on a keyframe at 13 s adds 3 s, so a frame at 14 s is stamped 11 s.
            long newCapturePauseDuration = TimestampUtils.getTimestampUs() - session.getCapturePauseTime();
            session.setCapturePauseDuration(oldCapturePauseDuration + newCapturePauseDuration);
            session.setCapturePauseTime(0L);
            session.setCaptureResume(false);
        }

        adjustedPresentationTimeUs = info.presentationTimeUs - FilmItApp.getSession().getCapturePauseDuration();

        // Codec-config packets are stored for later replays and sent to the remote muxer, but they
        // do not count toward bitrate or the replay buffer.
        if (isCodecConfig(info)) {
            FirebaseCrashlytics.getInstance().log("VideoEncoder BUFFER_FLAG_CODEC_CONFIG");

            codecInfoPacket = new VideoCodecInfoPacket(buffer, info, mediaCodec.getOutputFormat());
            if (remoteCameraMuxer != null) {
                // Each consumer gets its own VideoPacket instance rather than sharing the one
                // returned to the caller.
                remoteCameraMuxer.getMediaQueue().addVideoPacket(new VideoCodecInfoPacket(codecInfoPacket));
            }
            return new VideoCodecInfoPacket(codecInfoPacket);
        }

        if (buffer == null) {
            CameraLog.logError("Video encoder outputBuffer == null", FirebaseCrashlytics.getInstance());
            return null;
        }

        boolean keyframe = isKeyFrame(info);
        VideoPacket videoPacket = new VideoPacket(buffer, info, keyframe, adjustedPresentationTimeUs);
        if (videoPacket.getData() == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("videoPacket.getData() == null "+videoPacket.isCorrupted()));
            FirebaseCrashlytics.getInstance().log("videoPacket.getData() == null");
            return null;
        }

        if (remoteCameraMuxer != null) {
            FirebaseCrashlytics.getInstance().log("remoteCameraMuxer != null");
            remoteCameraMuxer.getMediaQueue().addVideoPacket(new VideoPacket(videoPacket));
        }

        if (keyframe) {
            // On a keyframe, the bits gathered over the previous group are attached to this
            // packet. For example, 250,000 bytes gives 2,000,000. The count then restarts with
            // this keyframe's size.
            if (bytesSinceKeyframe != 0) {
                videoPacket.setBitrate(bytesSinceKeyframe * 8);
                this.bytesSinceKeyframe = 0;
            }
            this.bytesSinceKeyframe += videoPacket.getData().limit();
        } else {
            this.bytesSinceKeyframe += videoPacket.getData().limit();
        }

        // Buffering branch: replay is allowed, no replay is running, and none has been requested.
        if (allowReplay && replayMuxer == null && !FilmItApp.getSession().isReplay()) {
            replayFinished = false;

            if (keyframe) {
                keyframeCount++;
                // With a limit of 5, the sixth keyframe drops the head packet, then drops
                // non-keyframes until the next keyframe leads the buffer, so about one group
                // leaves.
                if (keyframeCount > maxReplayKeyframes) {
                    VideoPacket packet = null;
                    try {
                        packet = (VideoPacket) replayBuffer.removeFirst();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                    if (packet != null) {
                        // Drop packets until the buffer starts with a keyframe again.
                        boolean findFirstKeyframe = true;
                        while (findFirstKeyframe && !replayBuffer.isEmpty()) {
                            try {
                                packet = (VideoPacket) replayBuffer.getFirst();
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            if (packet.isKeyframe()) {
                                findFirstKeyframe = false;
                            } else {
                                try {
                                    replayBuffer.removeFirst();
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            replayBuffer.add(new VideoPacket(videoPacket));

        } else if (FilmItApp.getSession().isReplay() && replayMuxer == null && !replayFinished) {

            replayMuxer = new ReplayMuxer(FilmItApp.getSettings().getUiStreaming().getCaptureConfig(),
                    new ReplayMuxerListener());

            replayMuxer.getMediaQueue().setOnlyVideo(true);
            replayMuxer.getMediaQueue().getEncodedVideoQueue().add(new VideoCodecInfoPacket(codecInfoPacket));
            replayMuxer.getMediaQueue().getEncodedVideoQueue().addAll(replayBuffer);
            replayBuffer.clear();

            replayMuxer.start();

            replayBuffer = new LinkedList();

        } else if (replayMuxer != null && replayMuxer.getMediaQueue().getEncodedVideoQueue().isEmpty()) {

            OverlayReplay replayOverlay = new OverlayReplay();
            replayOverlay.setVideoUri(replayMuxer.getVideoFileUri().toString());

            float replaySpeed = FilmItApp.getSettings().getUiSettings().getReplaySpeed();
            // A replay speed of exactly 0 is treated as normal speed, 1.
            replayOverlay.setSpeed(Float.compare(replaySpeed, 0f) == 0 ? 1f : replaySpeed);

            replayMuxer.stop();

            replayFinished = true;

            // The overlay is handed to the main thread; replayMuxer and keyframeCount are cleared
            // only after the muxer is stopped.
            mainThreadHandler.post(new CameraEventRunnable(
                    22,
                    VideoEncoder.this,
                    replayOverlay));

            replayMuxer = null;
            keyframeCount = 0;
        }

        return videoPacket;
    }

    /**
     * Forwards the replay overlay to the listener; if no listener is set, it does nothing.
     */
    public static void notifyReplayRequested(VideoEncoder encoder, OverlayReplay replayOverlay) {
        if (encoder.listener != null) {
            encoder.listener.onReplayRequested(replayOverlay);
        }
    }

    @Override
    public void release() {
        // Cleanup runs in this order: the input surface, the buffered packets, both muxers, and
        // then the base codec.
        if (inputSurface != null) {
            inputSurface.release();
        }
        replayBuffer.clear();
        if (remoteCameraMuxer != null) {
            remoteCameraMuxer.stop();
            remoteCameraMuxer = null;
        }
        if (replayMuxer != null) {
            replayMuxer.stop();
            replayMuxer = null;
        }
        super.release();
    }

    /**
     * Asks the running codec to produce a sync frame soon, without waiting for the configured
     * I-frame interval.
     */
    public void requestKeyframe() {
        Bundle bundle = new Bundle();
        bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mediaCodec.setParameters(bundle);
    }

    /**
     * Changes the target bitrate while the codec runs, with no restart needed.
     */
    public void setBitrateOnFly(int bitrateBps) {
        Bundle bitrate = new Bundle();
        bitrate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrateBps);
        mediaCodec.setParameters(bitrate);
    }

    @Override
    public void start() {
        float replayDuration = FilmItApp.getSettings().getUiSettings().getReplayDuration();
        // The limit is the replay duration divided by the keyframe interval, truncated. For
        // example, 10 s over a 2 s interval gives 5 keyframes, and 7 s over 2 s gives 3.
        maxReplayKeyframes = (int) (replayDuration / (DeviceUtils.isFloatIFrameSupported()
                ? captureConfig.getKeyFrameIntervalN() : captureConfig.getKeyFrameInterval()));
        super.start();
    }
}
