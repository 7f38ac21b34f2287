package unnamed;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

/**
 * API 29 playback capture configuration for recording the audio other apps play. The builder is
 * created from the projection and then given the usages to capture: media, then games and
 * unknown usages.
 */
public abstract class PlaybackCaptureHelper {

    /**
     * Nothing to set up; kept so callers can touch this class before building a configuration.
     */
    public static void prepare() {
    }

    public static AudioPlaybackCaptureConfiguration.Builder createCallback(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }

    public static AudioPlaybackCaptureConfiguration.Builder createFilter(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }

    public static AudioPlaybackCaptureConfiguration.Builder createBuilder(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }
}
