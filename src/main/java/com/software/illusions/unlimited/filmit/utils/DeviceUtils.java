/*
 * Static probes of device capabilities plus a few helpers. Probes combine API-level gates,
 * system-feature queries, sensor lookups and an encoder-creation test. Helpers cover the soft
 * keyboard, streaming wake and Wi-Fi locks, and a storage estimate. Both getFreeSpace variants
 * measure getStorageDirectory, which prefers a non-emulated app external-files directory when
 * FileUtils.isSdCard() is true.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;

import java.io.File;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import unnamed.KeyboardFocusListener;

public class DeviceUtils {
	/**
	 * The probe actually creates an HEVC encoder and releases it at once. If creation throws,
	 * encoder stays null and the result is false. Below API 24 no probe is made.
	 */
	public static boolean isHevcSupported() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
		MediaCodec encoder = null;
		try {
			encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
			encoder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (encoder != null);
	}

	public static boolean isVideoTrimSupported() {
		return Build.VERSION.SDK_INT >= 23;
	}

	public static boolean isPipSupported(Context context) {
		if (Build.VERSION.SDK_INT >= 24) {
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
		} else {
			return false;
		}
	}

	@Deprecated
	public static boolean isHdrSupported() {
		return false;
	}

	public static boolean isFloatIFrameSupported() {
		return Build.VERSION.SDK_INT >= 25;
	}

	public static boolean isStereoAudioCaptureSupported() {
		// Stereo means the capture side reports more than one channel.
		return AudioFrameCapture.getMaxChannelsCount() > 1;
	}

	public static boolean hasAccelerometer(Context context) {
		SensorManager mSensorManager = (SensorManager)
				context.getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		return mSensor != null;
	}

	public static boolean hasGyroscope(Context context) {
		SensorManager mSensorManager = (SensorManager)
				context.getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		return (mSensor != null);
	}

	/**
	 * Only applies on API 29+. The rects are set on the content root so system edge gestures do
	 * not claim touches inside them.
	 */
	public static void updateGestureExclusion(AppCompatActivity info, List<Rect> exclusionRects) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return;
		}

		View rootView = info.findViewById(android.R.id.content);
		rootView.setSystemGestureExclusionRects(exclusionRects);
	}

	public static void showKeyboardFor(View view) {
		// The listener is installed before requestFocus so it is in place when the focus change
		// arrives.
		view.setOnFocusChangeListener(new KeyboardFocusListener(view, 2));
		view.requestFocus();
	}

	public static void hideKeyboardFrom(@Nullable View view) {
		if (view == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static File getStorageDirectory() {
		File externalDir = Environment.getExternalStorageDirectory();

		if (FileUtils.isSdCard()) {
			try {
				File dir[] = ContextCompat.getExternalFilesDirs(
						FilmItApp.getInstance(), null);
				for (File file : dir) {
					// Paths containing "emulated" are internal shared storage, so the first other
					// entry is taken as the SD card. If no entry qualifies, or an exception
					// occurs, the default external storage directory is returned.
					if (!file.getPath().contains("emulated")) {
						return file;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return externalDir;
	}

	public static PowerManager.WakeLock createWakeLock(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		PowerManager.WakeLock wakeLock = null;
		try {
			// Partial wake lock keeps the CPU running with the screen off. It is not reference
			// counted, so one release frees it however many times it was acquired. Returns null if
			// creation fails.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FilmIt:Streaming");
			wakeLock.setReferenceCounted(false);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return wakeLock;
	}

	public static WifiManager.WifiLock createWifiLock(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		try {
			// Low-latency mode on API 29+, full mode below. Returns null if creation throws.
			return wifiManager.createWifiLock(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
					WifiManager.WIFI_MODE_FULL_LOW_LATENCY : WifiManager.WIFI_MODE_FULL,
					"FilmIt:Streaming");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}

	public static boolean isChromebook(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Counts as a Chromebook if the PC feature or either ARC feature is present, on API 27+
		// only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			return packageManager.hasSystemFeature(PackageManager.FEATURE_PC) ||
					packageManager.hasSystemFeature("org.chromium.arc") ||
					packageManager.hasSystemFeature("org.chromium.arc.device_management");
		} else {
			return false;
		}
	}

	public static boolean isModernPixelDevice() {
		try {
			String device = Build.MODEL;
			// Any model containing "pixel" (any case) and one of the digits 6–9 anywhere matches.
			// For example, "Pixel 7a" is true and "Pixel 5" is false.
			if (device.toLowerCase().contains("pixel")) {
				return device.contains("6") || device.contains("7") || device.contains("8") ||
						device.contains("9");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static DisplayMetrics getDisplayResolution(Activity info) {

		Display display = info.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics reports the full physical display, including system bar areas.
		display.getRealMetrics(metrics);
		return metrics;
	}

	public static boolean isExternalInputDevice(KeyEvent event) {
		// True when API 29+ reports the device as external, or when its device id is above 4.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && event.getDevice() != null &&
				event.getDevice().isExternal()) || (event.getDeviceId() > 4);
	}

	public static boolean isUsbHostSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	public static boolean isExternalCameraSupported(Context context) {
		return context.getPackageManager().hasSystemFeature("android.hardware.camera.external");
	}

	/**
	 * Result holder for getFreeSpace(int): rounded free GiB, percent free, a status color and
	 * estimated recording seconds.
	 */
	public static class FreeSpaceStat {
		@Getter
		@Setter
		public float freeSpaceGb;

		@Getter
		@Setter
		public int freeSpaceProgress;

		@Getter
		@Setter
		public int color;

		@Getter
		@Setter
		public long secondsLeft;
	}

	/**
	 * Example: 32 GiB free of 128 GiB gives freeSpaceGb 32.0 and percentage 25, so the color is
	 * orange. At 8,000,000 bps (1,000,000 bytes/s), secondsLeft is 34,359,738,368 / 1,000,000 =
	 * 34,359. videoBitrateBps must be at least 8, or the integer divisor becomes 0 and the call
	 * throws.
	 */
	public static FreeSpaceStat getFreeSpace(int videoBitrateBps) {
		FreeSpaceStat freeSpaceStat = new FreeSpaceStat();

		StatFs fs = new StatFs(getStorageDirectory().getPath());

		long freeSpaceBytes = fs.getAvailableBytes();
		long totalSpaceBytes = fs.getTotalBytes();

		float freeSpaceGb = freeSpaceBytes / 1024F / 1024F / 1024F;
		freeSpaceStat.setFreeSpaceGb(MathUtils.round(freeSpaceGb, 2));

		// The int cast truncates, so 59.9% counts as 59.
		int percentage = (int) (((float) freeSpaceBytes / (float) totalSpaceBytes) * 100);
		freeSpaceStat.setFreeSpaceProgress(percentage);

		freeSpaceStat.setSecondsLeft(freeSpaceBytes / (videoBitrateBps / 8));

		int color = ResourcesUtils.getColor(R.color.color_accent_red);
		// At 60% or more the color is green, from 16% to 59% orange, and at 15% or less red.
		if (percentage >= 60) {
			color = ResourcesUtils.getColor(R.color.color_accent_green);
		} else if (percentage > 15) {
			color = ResourcesUtils.getColor(R.color.color_accent_orange);
		}
		freeSpaceStat.setColor(color);

		return freeSpaceStat;
	}

	public static long getFreeSpace() {
		// Raw available bytes on the same directory, without the derived stats.
		return new StatFs(getStorageDirectory().getPath()).getAvailableBytes();
	}
}
