/*
 * Tracks whether a wired, USB or Bluetooth SCO audio device is connected and reports the combined
 * state to one listener. The constructor and start() scan the audio devices for a USB headset, or
 * a USB device that can record. start() then registers three broadcast receivers, reads the
 * current SCO state and asks the system to start Bluetooth SCO. stop() undoes those steps, so it
 * must only follow start(), because unregistering a receiver that was never registered throws. On
 * API levels below 23, start(), stop() and scanning do nothing.
 */
package com.software.illusions.unlimited.filmit.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.software.illusions.unlimited.filmit.FilmItApp;

import lombok.Getter;

import unnamed.AudioDeviceHelper;
import unnamed.HeadsetStateReceiver;

public class HeadsetStateMonitor {
    /**
     * Set only when the match is a recording USB device; a TYPE_USB_HEADSET match leaves it
     * unchanged, so it can be null while usbConnected is true.
     */
    @Getter
    public String usbDeviceName;

    public enum Type {
        NONE, HEADSET_WIRED, HEADSET_USB, HEADSET_BLUETOOTH
    }

    public interface Listener {

        void onHeadsetStateChanged(boolean connected);
    }

    /**
     * Public so code outside this class can set it; this class only reads it.
     */
    public boolean wiredConnected;

    public boolean bluetoothConnected;
    public boolean usbConnected;
    public final Listener listener;

    public HeadsetStateMonitor(Listener listener) {
        this.listener = listener;

        try {
            scanDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops at the first matching device and notifies only on a match, so an empty device list
     * changes no state and notifies no one.
     */
    public final void scanDevices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioManager am = (AudioManager) FilmItApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
            AudioDeviceInfo[] devices = AudioDeviceHelper.getDevices(am);
            for(AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if (AudioDeviceInfo.TYPE_USB_HEADSET == type) {
                    usbConnected = true;
                    notifyListener();
                    break;
                }
                // A USB device counts only if it can record audio
                if (AudioDeviceInfo.TYPE_USB_DEVICE == type && device.isSource()
                                && device.getSampleRates().length > 0) {
                    usbConnected = true;
                    usbDeviceName = device.getProductName().toString();
                    notifyListener();
                    break;
                }
            }
        }
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onHeadsetStateChanged(isHeadsetConnected());
        }
    }

    /**
     * Checks wired, then USB, then Bluetooth, so wired and Bluetooth both connected gives
     * HEADSET_WIRED.
     */
    public Type getType() {
        if (wiredConnected) {
            return Type.HEADSET_WIRED;
        } else if (usbConnected) {
            return Type.HEADSET_USB;
        } else if (bluetoothConnected) {
            return Type.HEADSET_BLUETOOTH;
        }

        return Type.NONE;
    }

    /**
     * Each receiver is bound to this monitor with a distinct number: 1 for the plug filter, 0 for
     * SCO and 2 for USB, matching the registrations in start().
     */
    public final HeadsetStateReceiver headsetPlugReceiver = new HeadsetStateReceiver(this, 1);

    public final HeadsetStateReceiver scoStateReceiver = new HeadsetStateReceiver(this, 0);

    public final HeadsetStateReceiver usbReceiver = new HeadsetStateReceiver(this, 2);

    public boolean isHeadsetConnected() {
        return wiredConnected || usbConnected || bluetoothConnected;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                scanDevices();
            } catch (Exception e) {
                e.printStackTrace();
            }

            IntentFilter hif = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            FilmItApp.getInstance().registerReceiver(headsetPlugReceiver, hif);

            IntentFilter iff = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            // The sticky broadcast carries the current SCO state
            Intent state = FilmItApp.getInstance().registerReceiver(scoStateReceiver, iff);
            // With no sticky intent, scoState is -1, so bluetoothConnected becomes false.
            int scoState = state != null ? state.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                            -1) : -1;
            bluetoothConnected = scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED;
            // Notifies even when the SCO state is unchanged.
            notifyListener();

            IntentFilter usbF = new IntentFilter();
            usbF.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            usbF.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            FilmItApp.getInstance().registerReceiver(usbReceiver, usbF);

            AudioManager audioManager =
                            (AudioManager) FilmItApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // Results of this request arrive as SCO state broadcasts, which is why
            // scoStateReceiver is registered first.
            audioManager.startBluetoothSco();
        }
    }

    public void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FilmItApp.getInstance().unregisterReceiver(headsetPlugReceiver);
            FilmItApp.getInstance().unregisterReceiver(scoStateReceiver);
            FilmItApp.getInstance().unregisterReceiver(usbReceiver);

            AudioManager audioManager =
                            (AudioManager) FilmItApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
            audioManager.stopBluetoothSco();
        }
    }
}
