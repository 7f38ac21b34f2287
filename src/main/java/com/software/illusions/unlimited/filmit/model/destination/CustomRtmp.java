/*
 * Configures a custom RTMP server destination with wider limits than Facebook and Periscope. It
 * accepts heights up to 2448 with 60 fps variants, fps ranges up to 60, a 12-hour cap, the online
 * keyframe interval and an empty settings description.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.util.Range;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.util.List;

import unnamed.Interpolator2;

public class CustomRtmp extends CaptureDestination {

    public CustomRtmp(List<CaptureConfig.Resolution> supportedResolutions, List<Range<Integer>> supportedFpsRanges) {
        super(supportedResolutions, supportedFpsRanges);
    }

    @Override
    public void init() {
        // Each call hands supportedFormats a key along with two bitrate figures. The plain height
        // keys are the ones the base constructor compares with camera resolution heights.
        Interpolator2.putFormat(300000, 700000, supportedFormats, 240);
        Interpolator2.putFormat(400000, 1000000, supportedFormats, 360);
        Interpolator2.putFormat(500000, 2000000, supportedFormats, 480);

        Interpolator2.putFormat(1500000, 4000000, supportedFormats, 720);

        // Keys of height * 60 hold the 60 fps variants.
        Interpolator2.putFormat(2250000, 6000000, supportedFormats, 43200);
        Interpolator2.putFormat(3000000, 6000000, supportedFormats, 1080);
        Interpolator2.putFormat(4500000, 9000000, supportedFormats, 64800);
        Interpolator2.putFormat(6000000, 13000000, supportedFormats, 1440);
        Interpolator2.putFormat(9000000, 18000000, supportedFormats, 86400);
        Interpolator2.putFormat(13000000, 34000000, supportedFormats, 2160);
        Interpolator2.putFormat(20000000, 51000000, supportedFormats, 129600);

        Interpolator2.putFormat(10000000, 26000000, supportedFormats, 1836);
        Interpolator2.putFormat(15000000, 38000000, supportedFormats, 110160);

        Interpolator2.putFormat(13000000, 34000000, supportedFormats, 2448);
        Interpolator2.putFormat(20000000, 51000000, supportedFormats, 146880);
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
        // Counted in hours; the base config turns 12 into 43,200,000 ms.
        return 12;
    }

    @Override
    public int getMaxVideoBitrate() {
        return 19000000;
    }

    @Override
    public CaptureConfig.Resolution getDefaultResolution() {
        // Asks for 1280×720 at 60 fps, and gets the first supported resolution or null when the
        // camera lacks it.
        return checkDefaultResolution(new CaptureConfig.Resolution(1280, 720, 60));
    }

    @Override
    public CaptureConfig.Resolution getMaxResolution() {
        return new CaptureConfig.Resolution(2560, 1440, 60);
    }

    @Override
    public int getDefaultAudioBitrate() {
        // A zero passed as audioBitrate to getStreamingConfig selects the 128 kbps default value
        // and marks the bitrate as auto.
        return 0;
    }

    @Override
    public int getDefaultSampleRate() {
        return CaptureConfig.Audio.SAMPLE_RATE_44100;
    }

    @Override
    public int getDefaultAudioBitrateValue() {
        return CaptureConfig.Audio.BITRATE_128KBPS;
    }

    @Override
    public int getDefaultVideoBitrate() {
        return 0;
    }

    @Override
    public Pair<Integer, Integer> getFpsRange() {
        // An upper bound of 60 lets the base constructor keep camera fps ranges that start at 60
        // or below.
        return new Pair(30, 60);
    }
}
