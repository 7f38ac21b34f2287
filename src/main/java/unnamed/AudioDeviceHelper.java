package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * API 23 audio device lookup used by HeadsetStateMonitor.
 */
public abstract class AudioDeviceHelper {

    /**
     * Inputs and outputs alike; the caller checks isSource itself for generic USB devices.
     */
    public static AudioDeviceInfo[] getDevices(AudioManager audioManager) {
        return audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
    }
}
