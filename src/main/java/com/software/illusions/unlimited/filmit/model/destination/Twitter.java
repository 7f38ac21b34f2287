/*
 * Describes Twitter as a capture destination with a narrower profile than the other destinations
 * here: a fixed 30 fps, four format rows ending at the 720 entry, and a 1280x720 ceiling. The
 * superclass receives the device resolutions and frame-rate ranges unchanged, init fills the
 * inherited supportedFormats through Interpolator2, and the remaining overrides return constants.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.util.Range;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.List;

import unnamed.Interpolator2;

public class Twitter extends CaptureDestination {
    public Twitter(List<CaptureConfig.Resolution> videoResolutions, List<Range<Integer>> fpsRanges) {
        super(videoResolutions, fpsRanges);
    }

    @Override
    public Pair<Integer, Integer> getFpsRange() {
        // Both bounds are 30, so the frame rate is pinned rather than given as a range.
        return new Pair<>(30, 30);
    }

    @Override
    public int getKeyframeInterval() {
        return 2;
    }

    @Override
    public void init() {
        // Only four rows are registered; the largest second value, 4000000, equals
        // getMaxVideoBitrate.
        Interpolator2.addFormat(300000, 700000, supportedFormats, 240);
        Interpolator2.addFormat(400000, 1000000, supportedFormats, 360);
        Interpolator2.addFormat(500000, 2000000, supportedFormats, 480);
        Interpolator2.addFormat(1500000, 4000000, supportedFormats, 720);
    }

    @Override
    public CharSequence getRtmpSettingsDescription() {
        return ResourcesUtils.getText(R.string.rtmp_settings_twitter);
    }

    @Override
    public int getMaxDuration() {
        return 8;
    }

    @Override
    public int getDefaultVideoBitrate() {
        return 0;
    }

    @Override
    public int getMaxVideoBitrate() {
        return 4000000;
    }

    @Override
    public int getDefaultAudioBitrate() {
        return 0;
    }

    @Override
    public int getDefaultAudioBitrateValue() {
        return CaptureConfig.Audio.BITRATE_128KBPS;
    }

    @Override
    public int getDefaultSampleRate() {
        return CaptureConfig.Audio.SAMPLE_RATE_44100;
    }

    @Override
    public CaptureConfig.Resolution getMaxResolution() {
        // The maximum is identical to the default candidate that getDefaultResolution passes to
        // checkDefaultResolution.
        return new CaptureConfig.Resolution(1280, 720, 30);
    }

    @Override
    public CaptureConfig.Resolution getDefaultResolution() {
        return checkDefaultResolution(new CaptureConfig.Resolution(1280, 720, 30));
    }
}
