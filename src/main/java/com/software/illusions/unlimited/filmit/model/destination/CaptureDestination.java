/*
 * Base class for where a capture goes, turning a user's choices into a CaptureConfig. It holds the
 * resolutions, fps ranges and per-height bitrate formats that a destination accepts. The
 * constructor first lets the subclass fill supportedFormats through init. It then keeps only the
 * camera resolutions whose height is a key in that map, and the fps ranges that start at or below
 * the subclass's top fps. Subclasses supply limits and defaults through the abstract getters, and
 * getStreamingConfig combines these with the chosen resolution, fps and bitrates.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.util.Range;

import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CameraLog;
import unnamed.Interpolator2;

public abstract class CaptureDestination {

    /**
     * Two minutes, used with the maximum video bitrate to size the minimum free space.
     */
    protected static final long MIN_FREE_SPACE_DURATION_SEC = TimeUnit.MINUTES.toSeconds(2);
    protected static final float BITRATE_COEF_OFFLINE = 0.3f;
    public static final int OFFLINE_KEYFRAME_INTERVAL = 1;

    public static final int ONLINE_KEYFRAME_INTERVAL = 2;
    public static final long MIN_FREE_SPACE_CHECK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);
    public static final long MAX_MEMORY_CHECK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);
    public static final long MAX_DURATION_CHECK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);
    public static final long MIN_BATTERY_LEVEL_CHECK_TIMEOUT__MS = TimeUnit.MINUTES.toMillis(1);

    protected HashMap<Integer, CaptureConfig.Bitrate> supportedFormats = new HashMap<>();

    protected List<CaptureConfig.Resolution> supportedResolutions = new ArrayList<>();

    protected List<Range<Integer>> supportedFpsRanges = new ArrayList<>();

    public CaptureDestination(List<CaptureConfig.Resolution> supportedResolutions, List<Range<Integer>> supportedFpsRanges) {
        super();

        // init runs inside this constructor, before any subclass field initializers, so it must
        // fill supportedFormats now; the resolution filter just below reads that map.
        init();

        if (null != supportedResolutions) {
            for (CaptureConfig.Resolution resolution: supportedResolutions) {
                if (supportedFormats.containsKey(resolution.getHeight())) {
                    this.supportedResolutions.add(resolution);
                }
            }
        } else {
            CameraLog.log("supportedResolutions == null", FirebaseCrashlytics.getInstance());
        }

        if (null != supportedFpsRanges) {
            for (Range<Integer> range: supportedFpsRanges) {
                // Keeps a range only if its lower bound is at or under the destination's top fps:
                // with getFpsRange (30, 30), a 15–30 range stays and a 60–60 range goes.
                if (range.getLower() <= getFpsRange().second) {
                    this.supportedFpsRanges.add(range);
                }
            }
        } else {
            CameraLog.log("supportedFpsRanges == null", FirebaseCrashlytics.getInstance());

            // A null fps list leaves supportedFpsRanges empty and skips the fallback below.
            return;
        }

        // When filtering removed every range, one entry chosen by Interpolator2.pick from the
        // camera list is kept instead, or 30–30 if the camera gave an empty list.
        if (this.supportedFpsRanges.isEmpty()) {
            if (!supportedFpsRanges.isEmpty()) {
                this.supportedFpsRanges.add(Interpolator2.pick(1, supportedFpsRanges));
            } else {
                this.supportedFpsRanges.add(new Range<>(30, 30));
            }
        }
    }

    public CaptureConfig.Resolution checkDefaultResolution(CaptureConfig.Resolution resolution) {
        // Falls back to the first supported resolution, or to null when no resolution passed the
        // constructor's filter.
        if (!supportedResolutions.contains(resolution)) {
            if (!supportedResolutions.isEmpty()) {
                resolution = supportedResolutions.get(0);
            } else {
                resolution = null;
            }
        }

        return resolution;
    }

    public CaptureConfig.Bitrate getAudioBitrate(int top) {
        return new CaptureConfig.Bitrate(top);
    }

    public abstract int getDefaultAudioBitrate();

    public abstract CaptureConfig.Resolution getDefaultResolution();

    public abstract int getDefaultVideoBitrate();

    public int getBitrate(CaptureConfig.Resolution resolution, int fps, float coef) {
        // Pixels per second times a coefficient: 1280×720 at 30 fps with 0.075 gives 2,073,600.
        return (int) (resolution.getHeight() * resolution.getWidth() * fps * coef);
    }

    public List<Range<Integer>> getFpsRanges(CaptureConfig.Resolution resolution) {
        List<Range<Integer>> fpsRanges = new ArrayList<>();

        for (Range<Integer> range: supportedFpsRanges) {
            // Keeps the ranges whose top fps the resolution can reach, the mirror image of the
            // test in getResolutions.
            if (range.getUpper() <= resolution.getMaxFps()) {
                fpsRanges.add(range);
            }
        }

        return fpsRanges;
    }

    public abstract Pair<Integer, Integer> getFpsRange();

    public abstract int getKeyframeInterval();

    public abstract int getMaxDuration();

    public abstract CaptureConfig.Resolution getMaxResolution();

    public abstract int getMaxVideoBitrate();

    public List<CaptureConfig.Resolution> getResolutions(Range<Integer> fpsRange) {
        List<CaptureConfig.Resolution> resolutions = new ArrayList<>();

        for (CaptureConfig.Resolution resolution: supportedResolutions) {
            if (resolution.getMaxFps() >= fpsRange.getUpper()) {
                resolutions.add(resolution);
            }
        }

        return resolutions;
    }

    public abstract CharSequence getRtmpSettingsDescription();

    public abstract int getDefaultSampleRate();

    public abstract int getDefaultAudioBitrateValue();

    public CaptureConfig getStreamingConfig(CaptureConfig.Resolution resolution, int fps, int videoBitrate, int sampleRate, int audioBitrate) {
        CaptureConfig config = new CaptureConfig();
        config.setType(CaptureConfig.Type.STREAMING);

        CaptureConfig.Video video = config.getVideo();
        // Height over width, so 720 / 1280 gives 0.5625.
        video.setAspectRatio((float) resolution.getHeight() / (float) resolution.getWidth());
        video.setResolution(resolution);

        // A videoBitrate of zero means the bitrate is computed from resolution and fps, and the
        // bitrate is then flagged as auto.
        if (0 == videoBitrate) {
            video.setBitrate(getVideoBitrate(resolution, fps));
        } else {
            video.setBitrate(new CaptureConfig.Bitrate(videoBitrate));
        }

        video.getBitrate().setAuto(0 == videoBitrate);
        video.setFps(fps);
        video.setKeyFrameInterval(getKeyframeInterval());
        video.setKeyFrameIntervalN(getKeyframeInterval());
        // The maximum bitrate divided by 8, times 120 seconds: a maximum of 4,147,200 gives
        // 518,400 × 120 = 62,208,000.
        video.setMinFreeSpace(video.getBitrate().getMax() / 8 * MIN_FREE_SPACE_DURATION_SEC);

        int duration = getMaxDuration();
        // A value of -1 passes through unchanged; any other value is taken as hours and converted
        // to milliseconds, so 12 gives 43,200,000.
        video.setMaxDuration(-1 == duration ? -1L : TimeUnit.HOURS.toMillis(duration));

        CaptureConfig.Audio audio = config.getAudio();
        if (0 == audioBitrate) {
            audio.setBitrate(getAudioBitrate(getDefaultAudioBitrateValue()));
        } else {
            audio.setBitrate(getAudioBitrate(audioBitrate));
        }
        audio.getBitrate().setAuto(0 == audioBitrate);
        audio.setChannels(AudioFrameCapture.getMaxChannelsCount());
        audio.setSampleRate(sampleRate);

        return config;
    }

    public CaptureConfig.Bitrate getVideoBitrate(CaptureConfig.Resolution resolution, int fps) {
        // A range from 0.075 to 0.15 of pixels per second, for example 2,073,600 to 4,147,200 for
        // 1280×720 at 30 fps.
        return new CaptureConfig.Bitrate(getBitrate(resolution, fps, 0.075f), getBitrate(resolution, fps, 0.15f));
    }

    public abstract void init();
}
