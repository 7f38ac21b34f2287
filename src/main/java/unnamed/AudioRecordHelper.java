package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;

/**
 * API 23 AudioRecord helpers used by AudioFrameCapture: input device lookup, preferred device
 * routing and the record builder.
 */
public abstract class AudioRecordHelper {

    /**
     * Only input devices, i.e. the ones a recorder can be routed to.
     */
    public static AudioDeviceInfo[] getAudioDevices(AudioManager audioManager) {
        return audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
    }

    /**
     * The routing is a preference; the platform may still pick another device.
     */
    public static boolean setPreferredDevice(AudioRecord audioRecord, AudioDeviceInfo device) {
        return audioRecord.setPreferredDevice(device);
    }

    /**
     * Nothing to set up; kept so callers can touch this class before building a recorder.
     */
    public static void prepareRecorder() {
    }

    public static AudioRecord.Builder newRecordBuilder() {
        return new AudioRecord.Builder();
    }
}
