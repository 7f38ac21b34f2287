/*
 * Collects debug output for Crashlytics: the last 1000 logcat lines are copied into its breadcrumb
 * log, and a one-line text snapshot describes the current session and settings. printCallStack
 * sends each frame of the current thread's stack, then an end marker, through log(String).
 * getStats tolerates failures while it builds the snapshot.
 */
package com.software.illusions.unlimited.filmit.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugUtils {

	public static void log(Object caller, String text) {
		log(caller, text, false);
	}

	public static void log(Object caller, String text, boolean forceLogToFirebase) {
	}

	public static void log(String text) {
	}

	/**
	 * Runs logcat as a child process (-t 1000 dumps at most the last 1000 lines and exits, in
	 * threadtime format) and forwards each line with a "|| " prefix. Any Throwable, including a
	 * failed exec, is recorded as a non-fatal exception. The finally block null-checks the reader
	 * and the process because either may still be unassigned when exec fails.
	 */
	public static void logsFromLogcatToFirebase() {
		Process process = null;
		BufferedReader bufferedReader = null;
		try {
			process = Runtime.getRuntime().exec("logcat -t 1000 -v threadtime");
			bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String line = "";
			// readLine returns null once logcat has finished its dump and closed its output, which
			// ends the loop.
			while ((line = bufferedReader.readLine()) != null) {
				FirebaseCrashlytics.getInstance().log("|| " + line);
			}
		} catch (Throwable e) {
			e.printStackTrace();

			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	public static void printCallStack() {
		// The first frames are the stack-walking calls and printCallStack itself, so the caller's
		// frames come after them.
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		for (StackTraceElement element : stackTraceElements) {
			DebugUtils.log(element.toString());
		}
		DebugUtils.log("======== END CALL STACK ========");
	}


	/**
	 * Any Exception part-way keeps only the pieces appended so far. For example, if getSession()
	 * returns null, the first step throws and "" is returned. Note that "overlaysCount" has no
	 * space before its number.
	 */
	public static String getStats() {
		String text = "";

		try {
			text += " overlaysCount" +
					FilmItApp.getSession().getOverlays().getItems().size();
			// Prints two booleans, video then audio, and each is true when its start time is
			// positive.
			text += " capture active " + (FilmItApp.Session.videoStartTime > 0) + " " + (FilmItApp.Session.audioStartTime > 0);
			text += " should apply gain " + (FilmItApp.getSettings().getGain() != CaptureConfig.Audio.MIC_GAIN_DEFAULT);
			text += " audio indicator visible " +
					FilmItApp.getSettings().getUiSettings().isAudioLevelIndicatorVisible();
			text += " playable items count " +
					FilmItApp.getSession().getOverlays().getPlayableItems().size();
			text += " no open gl params " +
					FilmItApp.getSession().isNoOpenGlParams();
			text += " is SD card " + FileUtils.isSdCard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
