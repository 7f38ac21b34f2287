/*
 * Configures a Periscope destination with the same video limits as Facebook: heights 240 to 720,
 * 30 fps and an 8-hour cap. It differs in using 44.1 kHz audio at 128 kbps by default and an empty
 * settings description.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.util.Range;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.util.List;

import unnamed.Interpolator2;

public class Periscope extends CaptureDestination {

    public Periscope(List<CaptureConfig.Resolution> supportedResolutions, List<Range<Integer>> supportedFpsRanges) {
        super(supportedResolutions, supportedFpsRanges);
    }

    @Override
    public void init() {
        Interpolator2.putFormat(300000, 700000, supportedFormats, 240);
        Interpolator2.putFormat(400000, 1000000, supportedFormats, 360);
        Interpolator2.putFormat(500000, 2000000, supportedFormats, 480);

        Interpolator2.putFormat(1500000, 4000000, supportedFormats, 720);
    }

    @Override
    public CharSequence getRtmpSettingsDescription() {
        return "";
    }

    @Override
    public int getKeyframeInterval() {
        return ONLINE_KEYFRAME_INTERVAL;
    }

    @Override
    public int getMaxDuration() {
        // Counted in hours; the base config turns 8 into 28,800,000 ms.
        return 8;
    }

    @Override
    public int getMaxVideoBitrate() {
        return 4000000;
    }

    @Override
    public CaptureConfig.Resolution getDefaultResolution() {
        // Falls back to the first supported resolution, or null, when the camera has no 1280×720
        // at 30 fps.
        return checkDefaultResolution(new CaptureConfig.Resolution(1280, 720, 30));
    }

    @Override
    public CaptureConfig.Resolution getMaxResolution() {
        return new CaptureConfig.Resolution(1280, 720, 30);
    }

    @Override
    public int getDefaultAudioBitrate() {
        return 0;
    }

    @Override
    public int getDefaultSampleRate() {
        return CaptureConfig.Audio.SAMPLE_RATE_44100;
    }

    @Override
    public int getDefaultAudioBitrateValue() {
        // Used when getStreamingConfig receives an audioBitrate of 0.
        return CaptureConfig.Audio.BITRATE_128KBPS;
    }

    @Override
    public int getDefaultVideoBitrate() {
        return 0;
    }

    @Override
    public Pair<Integer, Integer> getFpsRange() {
        // An upper bound of 30 makes the base constructor drop camera fps ranges that begin above
        // 30.
        return new Pair(30, 30);
    }
}
