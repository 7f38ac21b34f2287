/*
 * Holds the settings of one capture session: fixed audio, video and channel sections plus mutable
 * destination, type, name, id and profile, all exposed through Lombok accessors. The nested Video
 * and Audio classes mix per-session fields with shared constants for ranges, steps and defaults,
 * and derive sizes and durations from their own fields. Resolution carries width, height, top
 * frame rate and an anamorphic lens factor; Video swaps its sides for portrait use. Destination
 * gives localized labels for display and plain constant names for analytics.
 */
package com.software.illusions.unlimited.filmit.model;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CaptureConfig {
    /**
     * The three sections are final, so each constructor fixes them once and Lombok generates no
     * setters for them.
     */
    private final Audio audio;
    private final Video video;
    private final Channel channel;
    private boolean backupStream;
    private Destination destination;
    private String name;
    /**
     * Marked transient, so serializers that honour the modifier leave this output location out.
     */
    private transient Uri extraOutput;
    private String id;
    private Type type;
    private Destination profile;

    public CaptureConfig() {
        audio = new Audio();
        video = new Video();
        channel = new Channel();
    }

    @Override
    public int hashCode() {
        // Hashes only the id; this stays consistent with equals because equal configs always share
        // an id.
        return id.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // A null argument gives false; otherwise configs match when ids are equal and both point
        // at the same destination constant.
        if (obj == null) return false;
        else
            return id.equals(((CaptureConfig) obj).id) && destination == (((CaptureConfig) obj).destination);

    }

    public CaptureConfig(Video video, Audio audio) {
        this.video = video;
        this.audio = audio;
        channel = new Channel();
    }

    public enum Destination {
        GALLERY,
        CUSTOM_RTMP,
        FACEBOOK,
        TWITCH,
        TWITTER,
        VIMEO,
        YOUTUBE;

        /**
         * Maps each constant to a string resource so display text follows the device language;
         * every declared constant has a case, so the default branch only returns the constant name
         * as a fallback.
         */
        @NonNull
        @Override
        public String toString() {
            switch (this) {
                case GALLERY:
                    return ResourcesUtils.getString(R.string.gallery);
                case FACEBOOK:
                    return ResourcesUtils.getString(R.string.facebook);
                case YOUTUBE:
                    return ResourcesUtils.getString(R.string.youtube);
                case TWITCH:
                    return ResourcesUtils.getString(R.string.twitch);
                case TWITTER:
                    return ResourcesUtils.getString(R.string.twitter);
                case VIMEO:
                    return ResourcesUtils.getString(R.string.vimeo);
                case CUSTOM_RTMP:
                    return ResourcesUtils.getString(R.string.custom_rtmp);
                default:
                    return super.toString();
            }
        }

        /**
         * Enum's own toString returns the declared constant name, such as YOUTUBE, whatever the
         * locale.
         */
        public String toAnalyticsString() {
            return super.toString();
        }

        /**
         * Builds picker labels in declaration order, skipping GALLERY and giving CUSTOM_RTMP the
         * shorter custom label, so the list has six entries.
         */
        public static ArrayList<String> getListForSelector() {
            ArrayList<String> list = new ArrayList<>();
            for (Destination dest : values()) {
                if (dest == CUSTOM_RTMP) {
                    list.add(ResourcesUtils.getString(R.string.custom));
                } else if(dest != GALLERY) {
                    list.add(dest.toString());
                }
            }
            return list;
        }
    }

    public enum Type {
        RECORD,
        STREAMING,
        REMOTE_CAMERA;
    }

    @Getter
    @Setter
    public static class Video {
        public static final int H_240_P = 240;
        public static final int H_360_P = 360;
        public static final int H_480_P = 480;
        public static final int H_720_P = 720;
        public static final int H_1080_P = 1080;
        public static final int H_1440_P = 1440;
        public static final int H_2160_P = 2160;
        public static final int H_2448_P = 2448;
        public static final int H_1836_P = 1836;
        public static final int H_4320_P = 4320;

        /**
         * Each 60 fps code is its height constant times 60, for example 720 × 60 = 43200, which
         * keeps it distinct from every plain height value.
         */
        public static final int H_360_60FPS_P = 21600;
        public static final int H_720_60FPS_P = 43200;
        public static final int H_480_60FPS_P = 28800;
        public static final int H_1080_60FPS_P = 64800;
        public static final int H_1440_60FPS_P = 86400;
        public static final int H_1836_60FPS_P = 110160;
        public static final int H_2448_60FPS_P = 146880;
        public static final int H_2160_60FPS_P = 129600;
        public static final int H_4320_60FPS_P = 259200;


        public static final int W_1280_P = 1280;
        public static final int W_1080_P = 1920;
        public static final int W_1440_P = 2560;
        public static final int W_2160_P = 3840;
        public static final float KEYFRAME_INTERVAL_MIN = 0;
        public static final float KEYFRAME_INTERVAL_MAX = 10;
        public static final float KEYFRAME_INTERVAL_ONLINE_DEFAULT = 2;
        public static final float KEYFRAME_INTERVAL_OFFLINE_DEFAULT = 1;
        public static final float KEYFRAME_INTERVAL_STEP = .1f;

        public static final float ANAMORPHIC_MIN = 1;
        public static final float ANAMORPHIC_MAX = 2;
        public static final float ANAMORPHIC_STEP = .01f;
        public static final int FPS_15 = 15;
        public static final int FPS_30 = 30;
        public static final int FPS_60 = 60;

        public int keyFrameInterval;
        public float keyFrameIntervalN;
        public int orientation;
        public int fps = FPS_30;
        public float aspectRatio;
        public boolean adaptiveBitrate = true;
        public long minFreeSpace;
        public long maxDuration;
        /**
         * When true, getResolution keeps the stored orientation whatever orientation is requested.
         */
        public transient boolean screenCapture;
        public boolean anamorphicLens;
        public boolean singleCameraMode;
        public boolean gyroMetadata;
        public Resolution resolution;
        /**
         * Starts as an empty Bitrate with min and max 0, whereas Audio's bitrate starts as null.
         */
        public Bitrate bitrate = new Bitrate();
        public boolean hevc;
        public boolean hdr;
        public long dynamicRange;

        public Resolution getResolution() {
            return getResolution(orientation);
        }

        /**
         * Returns null when no resolution is set, the stored instance for screen capture or any
         * non-portrait orientation, and otherwise a swapped copy: 1920x1080 at lens factor 1.33
         * becomes 1080x1920 with the same max fps and factor. The swap reads the raw height field,
         * not getHeight.
         */
        public Resolution getResolution(int orientation) {
            if (resolution == null) {
                return null;
            } else {
                return screenCapture || orientation != Configuration.ORIENTATION_PORTRAIT ? resolution : new Resolution(resolution.height, resolution.width, resolution.getMaxFps(), resolution.getLensScaleFactor());
            }
        }

        /**
         * Unlike the instance method, this reads getHeight, which divides by the lens factor, and
         * the copy gets the default factor 1: 1920x1080 at factor 1.5 in portrait becomes
         * 720x1920. Non-portrait returns the same instance.
         */
        public static Resolution getResolution(Resolution resolution, int orientation) {
            return (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    new Resolution(resolution.getHeight(), resolution.getWidth(), resolution.getMaxFps()) : resolution;
        }
    }

    @Getter
    @Setter
    public static class Channel {
        public boolean id;
        public String title;
        public String privacy;
        public String rtmpServerUrl;
        public String rtmpStreamName;
        public String shareUrl;
    }

    @Getter
    @Setter
    public static class Audio {
        public static final float ZERO_LEVEL = 0f;
        public static final int LEFT = 0;
        public static final int RIGHT = 1;
        public static final int MONO = 1;
        public static final int STEREO = 2;
        public static final int ALL = STEREO;
        public static final int FRAMES_PER_BUFFER = 8;
        public static final int AAC_FRAME_SAMPLES = 1024;
        public static final int AAC_FRAME_BYTES = 2048;

        // sample rates
        public static int SAMPLE_RATE_48000 = 48_000;
        public static int SAMPLE_RATE_44100 = 44_100;
        public static int SAMPLE_RATE_8000 = 8_000;

        // microphone delay
        public static int MIC_DELAY_MIN = -1_000;
        public static int MIC_DELAY_MAX = 1_000;
        public static int MIC_DELAY_STEP = 10;
        public static int MIC_DELAY_DEFAULT = 0;

        // audio limiter values, [-60;0]
        public static int AUDIO_LIMITER_MIN = -60;
        /**
         * Not initialised here, so the upper limiter bound and its default both start at 0; these
         * statics are not final, so other code can reassign them.
         */
        public static int AUDIO_LIMITER_MAX;
        public static int AUDIO_LIMITER_STEP = 1;
        public static int AUDIO_LIMITER_DEFAULT;

        public static float MIC_GAIN_MIN_DB = 0;
        public static float MIC_GAIN_MAX_DB = 30;
        public static float MIC_GAIN_STEP = .1f;
        public static float MIC_GAIN_DEFAULT = 1;

        public static int MAX_AUDIO_LEVEL_DEFAULT = 1;
        public static float MAX_AUDIO_FOCUS = 12;
        /**
         * These also start at 0; audioMode and audioFocusLevel copy whatever value they hold when
         * an Audio is constructed.
         */
        public static int DEFAULT_AUDIO_MODE;
        public static int DEFAULT_AUDIO_FOCUS;
        public static int BITRATE_64KBPS = 64_000;
        public static int BITRATE_96KBPS = 96_000;
        public static int BITRATE_128KBPS = 128_000;
        public static int BITRATE_160KBPS = 160_000;
        public static int BITRATE_196KBPS = 196_000;
        public static int BITRATE_256KBPS = 256_000;
        public static int BITRATE_384KBPS = 384_000;
        public static int BITRATE_512KBPS = 512_000;

        public boolean useExternalMic = true;
        public transient String usbDeviceName;
        public transient HeadsetStateMonitor.Type headsetType;
        public int channels;

        public int sampleRate;
        public Bitrate bitrate;
        public boolean enableAudioFocus = false;
        public int audioMode = DEFAULT_AUDIO_MODE;
        public transient float audioFocusLevel = DEFAULT_AUDIO_FOCUS;
        public int micDelay = 0;
        public boolean acousticEchoCanceler = false;
        public boolean noiseSuppressor = false;
        public boolean automaticGainControl = false;

        public int getBytesPerPacket() {
            // One AAC frame takes 2048 bytes per channel, 2 bytes for each of 1024 samples, so
            // stereo gives 4096 and getBufferSize multiplies by 8 to 32768.
            return channels * AAC_FRAME_BYTES;
        }

        public int getBufferSize() {
            return getBytesPerPacket() * FRAMES_PER_BUFFER;
        }

        public long getOnePacketLength() {
            // Duration of one 1024-sample frame in microseconds: at 48000 Hz, 1024 / 48000 × 10^6
            // is about 21333. A sample rate of 0 makes the float division infinite, which the cast
            // turns into Long.MAX_VALUE.
            return (long) ((float) AAC_FRAME_SAMPLES / getSampleRate() * 1000f * 1000f);
        }

        /**
         * Converts decibels to a linear factor, 10^(dB/20), passed through MathUtils.round with 1:
         * 20 dB gives 10. With noZeroing set, any level at or below MIC_GAIN_DEFAULT (1) is
         * returned unchanged, so 0 dB yields 0 rather than 1.
         */
        public static float calculateGainFactor(float levelDb, boolean noZeroing) {
            return noZeroing && (Float.compare(levelDb, MIC_GAIN_DEFAULT) <= 0) ?
                    levelDb :
                    MathUtils.round((float) Math.pow(10, levelDb / 20.0), 1);
        }
    }

    @Setter
    @Getter
    public static class Bitrate {

        public int min;
        public int max;
        public boolean auto;

        public Bitrate(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * A single value pins min and max together, so getInitialBitrate returns it unchanged.
         */
        public Bitrate(int bitrate) {
            this.min = bitrate;
            this.max = bitrate;
        }

        public Bitrate() {
        }

        /**
         * Integer midpoint rounding down: min 1,000,000 and max 4,000,001 give 2,500,000; sums
         * above Integer.MAX_VALUE wrap before dividing.
         */
        public int getInitialBitrate() {
            return (max + min) / 2;
        }
    }

    @Getter
    @Setter
    public static class Resolution implements Parcelable {

        public static final float LENS_COEFF_DEFAULT = 1F;
        public static final Creator<Resolution> CREATOR = new ResolutionCreator();

        /**
         * Leaves every field 0, including lensScaleFactor, which getLensScaleFactor raises to 1 on
         * first access.
         */
        public Resolution() {
        }

        public Resolution(int width, int height, int fps, float lensCoeff) {
            this(width, height, fps);
            lensScaleFactor = lensCoeff;
        }

        public Resolution(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            maxFps = fps;
            lensScaleFactor = LENS_COEFF_DEFAULT;
        }

        public int width;
        public int height;
        public int maxFps;
        public float lensScaleFactor;

        public Resolution(Resolution resolution) {
            this.width = resolution.width;
            this.height = resolution.height;
            this.maxFps = resolution.maxFps;
            this.lensScaleFactor = resolution.lensScaleFactor;
        }

        public boolean isValid() {
            return width > 0 && height > 0;
        }

        public int getHeight() {
            // Divides the stored height by the lens factor and truncates: 1080 at factor 1.5 reads
            // as 720. toString and writeToParcel use the raw field instead.
            return (int) (height / getLensScaleFactor());
        }

        /**
         * Any factor below ANAMORPHIC_MIN, including the 0 of a default-constructed instance, is
         * replaced by 1 and written back, so this getter mutates state and getHeight never divides
         * by zero or by a factor under 1.
         */
        public float getLensScaleFactor() {
            //in case of unexpected bug
            if (Float.compare(lensScaleFactor, Video.ANAMORPHIC_MIN) < 0)
                lensScaleFactor = LENS_COEFF_DEFAULT;

            return lensScaleFactor;
        }

        @NonNull
        public String toString() {
            // Dividing both sides by their greatest common divisor gives the ratio: 1920x1080 has
            // divisor 120 and reads "1920x1080 (16:9)", or "1080x1920 (9:16)" while the app is in
            // portrait.
            int capcomEl = MathUtils.gcd(height, width);
            if (ViewUtils.isPortraitOrientation(FilmItApp.getInstance())) {
                return height + "x" + width + " (" + (height / capcomEl) + ":" + (width / capcomEl) + ")";
            } else {
                return width + "x" + height + " (" + (width / capcomEl) + ":" + (height / capcomEl) + ")";
            }
        }

        /**
         * Compares raw width and height plus the normalized lens factors; maxFps is ignored, so
         * sizes differing only in frame rate count as equal.
         */
        public boolean equals(Object o) {
            if (!(o instanceof Resolution)) {
                return false;
            } else {
                Resolution another = (Resolution) o;
                return another.height == height && another.width == width
                        && Float.compare(getLensScaleFactor(), another.getLensScaleFactor()) == 0;
            }
        }

        public static ArrayList<String> getSelectorList(List<Resolution> set) {
            ArrayList<String> str = new ArrayList<>();
            for (Resolution size : set) {
                str.add(size.toString());
            }
            return str;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Height goes before width, then maxFps and the raw lens factor; reading back from the
            // Parcel has to follow the same order.
            dest.writeInt(height);
            dest.writeInt(width);
            dest.writeInt(maxFps);
            dest.writeFloat(lensScaleFactor);
        }
    }
}
