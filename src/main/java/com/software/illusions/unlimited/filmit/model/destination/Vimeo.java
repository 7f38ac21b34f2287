/*
 * Describes Vimeo as a capture destination by overriding the CaptureDestination limits with
 * constants: 30 to 60 fps, a keyframe interval of 2, up to 1920x1080 at 60, and a 9000000 video
 * bitrate. The constructor forwards the device resolutions and frame-rate ranges to the
 * superclass. init registers seven rows into the inherited supportedFormats via Interpolator2.
 * getDefaultResolution has the inherited checkDefaultResolution handle its 1280x720 candidate. The
 * format table matches Twitch row for row; only the max duration, the default audio bitrate and
 * the settings text differ.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.util.Range;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.List;

import unnamed.Interpolator2;

public class Vimeo extends CaptureDestination {
    public Vimeo(List<CaptureConfig.Resolution> videoResolutions, List<Range<Integer>> fpsRanges) {
        super(videoResolutions, fpsRanges);
    }

    @Override
    public Pair<Integer, Integer> getFpsRange() {
        return new Pair<>(30, 60);
    }

    @Override
    public int getKeyframeInterval() {
        return 2;
    }

    @Override
    public void init() {
        // Rows go into the inherited supportedFormats in the order written; the largest second
        // value, 9000000, equals getMaxVideoBitrate.
        Interpolator2.addFormat(300000, 700000, supportedFormats, 240);
        Interpolator2.addFormat(400000, 1000000, supportedFormats, 360);
        Interpolator2.addFormat(500000, 2000000, supportedFormats, 480);
        Interpolator2.addFormat(1500000, 4000000, supportedFormats, 720);
        Interpolator2.addFormat(2250000, 6000000, supportedFormats, 43200);
        Interpolator2.addFormat(3000000, 6000000, supportedFormats, 1080);
        Interpolator2.addFormat(4500000, 9000000, supportedFormats, 64800);
    }

    @Override
    public CharSequence getRtmpSettingsDescription() {
        return ResourcesUtils.getText(R.string.rtmp_settings_vimeo);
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
        return 9000000;
    }

    @Override
    public int getDefaultAudioBitrate() {
        return 0;
    }

    @Override
    public int getDefaultAudioBitrateValue() {
        // Audio defaults to 256 kbps here, against 160 for Twitch and 128 for Twitter and YouTube.
        return CaptureConfig.Audio.BITRATE_256KBPS;
    }

    @Override
    public int getDefaultSampleRate() {
        return CaptureConfig.Audio.SAMPLE_RATE_44100;
    }

    @Override
    public CaptureConfig.Resolution getMaxResolution() {
        return new CaptureConfig.Resolution(1920, 1080, 60);
    }

    @Override
    public CaptureConfig.Resolution getDefaultResolution() {
        return checkDefaultResolution(new CaptureConfig.Resolution(1280, 720, 60));
    }
}
