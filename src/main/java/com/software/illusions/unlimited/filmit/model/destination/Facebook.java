/*
 * Configures a Facebook live destination limited to heights 240 to 720, 30 fps, an 8-hour cap and
 * 48 kHz audio. Its settings description comes from string resources.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.util.Range;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.List;

import unnamed.Interpolator2;

public class Facebook extends CaptureDestination {

    public Facebook(List<CaptureConfig.Resolution> supportedResolutions, List<Range<Integer>> supportedFpsRanges) {
        super(supportedResolutions, supportedFpsRanges);
    }

    @Override
    public void init() {
        // Registers formats only up to height 720, a much shorter table than CustomRtmp's.
        Interpolator2.putFormat(300000, 700000, supportedFormats, 240);
        Interpolator2.putFormat(400000, 1000000, supportedFormats, 360);
        Interpolator2.putFormat(500000, 2000000, supportedFormats, 480);

        Interpolator2.putFormat(1500000, 4000000, supportedFormats, 720);
    }

    @Override
    public CharSequence getRtmpSettingsDescription() {
        return ResourcesUtils.getText(R.string.rtmp_settings_facebook);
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
        // 1280×720 at 30 fps is also the maximum; when the camera lacks it, the first supported
        // resolution, or null, is used instead.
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
        return CaptureConfig.Audio.SAMPLE_RATE_48000;
    }

    @Override
    public int getDefaultAudioBitrateValue() {
        // Used when getStreamingConfig receives an audioBitrate of 0.
        return CaptureConfig.Audio.BITRATE_256KBPS;
    }

    @Override
    public int getDefaultVideoBitrate() {
        return 0;
    }

    @Override
    public Pair<Integer, Integer> getFpsRange() {
        // With a top of 30, the base constructor drops camera fps ranges that start above 30, such
        // as 60–60.
        return new Pair(30, 30);
    }
}
