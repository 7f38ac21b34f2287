/*
 * Configures recording to the device gallery instead of a stream. It reuses the base config
 * building but marks the result RECORD, and it uses the offline keyframe interval, no duration cap
 * and a fixed 0.3 bitrate coefficient. Its formats cover heights 360 to 4320, each with a single
 * bitrate value. getDefaultStreamingConfig builds a complete 30 fps gallery config from the class
 * defaults.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import android.media.CamcorderProfile;
import android.util.Range;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.util.List;
import java.util.UUID;

public class Gallery extends CaptureDestination {

    public static final String UUID_STRING = "00000000-0000-0000-0000-000000000000";

    public Gallery(List<CaptureConfig.Resolution> supportedResolutions, List<Range<Integer>> supportedFpsRanges) {
        super(supportedResolutions, supportedFpsRanges);
    }

    @Override
    public void init() {
        // Keys of height * 60 hold the 60 fps variants.
        supportedFormats.put(360, new CaptureConfig.Bitrate(1000000));

        // Single Bitrate values go straight into the map, and a camera resolution is kept only if
        // its height equals one of these keys.
        supportedFormats.put(480, new CaptureConfig.Bitrate(2500000));
        supportedFormats.put(21600, new CaptureConfig.Bitrate(1500000));

        supportedFormats.put(720, new CaptureConfig.Bitrate(5000000));
        supportedFormats.put(28800, new CaptureConfig.Bitrate(4000000));

        supportedFormats.put(1080, new CaptureConfig.Bitrate(8000000));
        supportedFormats.put(43200, new CaptureConfig.Bitrate(7500000));

        supportedFormats.put(1440, new CaptureConfig.Bitrate(16000000));
        supportedFormats.put(64800, new CaptureConfig.Bitrate(12000000));

        supportedFormats.put(2160, new CaptureConfig.Bitrate(35000000));
        supportedFormats.put(86400, new CaptureConfig.Bitrate(24000000));

        supportedFormats.put(129600, new CaptureConfig.Bitrate(53000000));

        supportedFormats.put(1836, new CaptureConfig.Bitrate(27000000));
        supportedFormats.put(110160, new CaptureConfig.Bitrate(40000000));

        supportedFormats.put(2448, new CaptureConfig.Bitrate(35000000));
        supportedFormats.put(146880, new CaptureConfig.Bitrate(53000000));

        supportedFormats.put(4320, new CaptureConfig.Bitrate(70000000));
        supportedFormats.put(259200, new CaptureConfig.Bitrate(80000000));
    }

    @Override
    public CharSequence getRtmpSettingsDescription() {
        return "";
    }

    @Override
    public int getKeyframeInterval() {
        return OFFLINE_KEYFRAME_INTERVAL;
    }

    @Override
    public int getMaxDuration() {
        // The base config passes -1 through as the max duration instead of converting it from
        // hours.
        return -1;
    }

    @Override
    public int getMaxVideoBitrate() {
        // The device's highest camcorder profile sets the ceiling, and -1 is returned when no
        // profile is available.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        if (profile == null) {
            return -1;
        }

        return profile.videoBitRate;
    }

    @Override
    public CaptureConfig.Resolution getDefaultResolution() {
        return checkDefaultResolution(new CaptureConfig.Resolution(1920, 1080, 60));
    }

    @Override
    public CaptureConfig.Resolution getMaxResolution() {
        return null;
    }

    @Override
    public CaptureConfig getStreamingConfig(CaptureConfig.Resolution resolution, int fps, int videoBitrate, int sampleRate, int audioBitrate) {
        CaptureConfig config = super.getStreamingConfig(resolution, fps, videoBitrate, sampleRate, audioBitrate);

        // The base builds the config as STREAMING, so only the type is switched afterwards.
        config.setType(CaptureConfig.Type.RECORD);

        return config;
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
        return CaptureConfig.Audio.BITRATE_384KBPS;
    }

    @Override
    public CaptureConfig.Bitrate getVideoBitrate(CaptureConfig.Resolution resolution, int fps) {
        // Min and max are equal: 1920×1080 at 30 fps gives 2,073,600 × 30 × 0.3 = 18,662,400 for
        // both.
        return new CaptureConfig.Bitrate(getBitrate(resolution, fps, BITRATE_COEF_OFFLINE), getBitrate(resolution, fps, BITRATE_COEF_OFFLINE));
    }

    @Override
    public int getDefaultVideoBitrate() {
        return 0;
    }

    @Override
    public Pair<Integer, Integer> getFpsRange() {
        return new Pair(30, 60);
    }

    public CaptureConfig getDefaultStreamingConfig(CaptureConfig.Resolution resolution) {
        // Default bitrates of 0 make both video and audio auto, so video comes from
        // getVideoBitrate above and audio from the 384 kbps default value.
        CaptureConfig config = getStreamingConfig(resolution, 30, getDefaultVideoBitrate(), getDefaultSampleRate(), getDefaultAudioBitrate());

        CaptureConfig.Destination destination = CaptureConfig.Destination.GALLERY;
        config.setDestination(destination);
        // The same GALLERY value serves as both the destination and the profile.
        config.setProfile(destination);

        config.getChannel().setTitle("VID_");

        // The id is the UUID_STRING constant round-tripped through UUID, which throws if the
        // constant is not a valid UUID.
        UUID id = UUID.fromString(UUID_STRING);
        String idString = id.toString();
        config.setId(idString);

        return config;
    }
}
