package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;

import com.software.illusions.unlimited.filmit.model.HeadsetStateMonitor;

/**
 * One of HeadsetStateMonitor's three receivers. Source 0 follows Bluetooth SCO state updates, 1
 * wired headset plugs, and 2 USB attach and detach. Each updates its own flag and reports the
 * combined state.
 */
public final class HeadsetStateReceiver extends BroadcastReceiver {
    public final HeadsetStateMonitor monitor;
    public final int source;

    public HeadsetStateReceiver(HeadsetStateMonitor monitor, int source) {
        this.monitor = monitor;
        this.source = source;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HeadsetStateMonitor monitor = this.monitor;
        switch (source) {
            case 0: {
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                // CONNECTING and ERROR leave the flag as it is.
                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    monitor.bluetoothConnected = true;
                } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    monitor.bluetoothConnected = false;
                } else {
                    return;
                }
                monitor.notifyListener();
                return;
            }
            case 1:
                // The sticky plug broadcast also arrives on registration, with state 0 or 1.
                monitor.wiredConnected = intent.getIntExtra("state", 0) == 1;
                monitor.notifyListener();
                return;
            default:
                // scanDevices only ever sets usbConnected, so a detach clears it before the
                // remaining devices are scanned again.
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    monitor.usbConnected = false;
                    monitor.usbDeviceName = null;
                }
                try {
                    monitor.scanDevices();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                monitor.notifyListener();
        }
    }
}
