/*
 * Describes YouTube as a capture destination and adds a Privacy enum plus a share-address prefix.
 * As with the other destinations, the constructor passes the device resolutions and frame-rate
 * ranges to CaptureDestination, init fills the inherited supportedFormats, and the overrides
 * return fixed limits. These limits are the widest of the destinations here: fourteen format rows
 * and up to 2560x1440 at 60. The default resolution candidate still goes through the inherited
 * checkDefaultResolution.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.util.Range;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.List;
import java.util.Locale;

import unnamed.Interpolator2;

public class YouTube extends CaptureDestination {
    /**
     * The prefix ends in a query parameter with no value, so a value appended to it completes the
     * address.
     */
    public static final String SHARE_URL = "https://www.youtube.com/watch?v=";

    public YouTube(List<CaptureConfig.Resolution> videoResolutions, List<Range<Integer>> fpsRanges) {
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
        // Fourteen rows are registered in the order written. Through the first eleven, neither
        // bitrate ever decreases. The last four drop back to 10000000 and climb again, so the
        // table is not kept sorted here.
        Interpolator2.addFormat(300000, 700000, supportedFormats, 240);
        Interpolator2.addFormat(400000, 1000000, supportedFormats, 360);
        Interpolator2.addFormat(500000, 2000000, supportedFormats, 480);
        Interpolator2.addFormat(1500000, 4000000, supportedFormats, 720);
        Interpolator2.addFormat(2250000, 6000000, supportedFormats, 43200);
        Interpolator2.addFormat(3000000, 6000000, supportedFormats, 1080);
        Interpolator2.addFormat(4500000, 9000000, supportedFormats, 64800);
        Interpolator2.addFormat(6000000, 13000000, supportedFormats, 1440);
        Interpolator2.addFormat(9000000, 18000000, supportedFormats, 86400);
        Interpolator2.addFormat(13000000, 34000000, supportedFormats, 2160);
        Interpolator2.addFormat(20000000, 51000000, supportedFormats, 129600);
        Interpolator2.addFormat(10000000, 26000000, supportedFormats, 1836);
        Interpolator2.addFormat(15000000, 38000000, supportedFormats, 110160);
        Interpolator2.addFormat(13000000, 34000000, supportedFormats, 2448);
        Interpolator2.addFormat(20000000, 51000000, supportedFormats, 146880);
    }

    @Override
    public CharSequence getRtmpSettingsDescription() {
        return ResourcesUtils.getText(R.string.rtmp_settings_youtube);
    }

    @Override
    public int getMaxDuration() {
        return 12;
    }

    @Override
    public int getDefaultVideoBitrate() {
        return 0;
    }

    @Override
    public int getMaxVideoBitrate() {
        return 19000000;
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
        // Both 2560x1440 and the 60 here sit above the limits of every other destination in this
        // package.
        return new CaptureConfig.Resolution(2560, 1440, 60);
    }

    @Override
    public CaptureConfig.Resolution getDefaultResolution() {
        return checkDefaultResolution(new CaptureConfig.Resolution(1280, 720, 60));
    }

    /**
     * Privacy levels whose string form is the lowercase constant name.
     */
    public enum Privacy {
        PUBLIC,
        UNLISTED,
        PRIVATE;

        @Override
        @NonNull
        public String toString() {
            // Locale.ROOT keeps the lowercasing independent of the device language, so PUBLIC
            // always yields public.
            return super.toString().toLowerCase(Locale.ROOT);
        }
    }
}
