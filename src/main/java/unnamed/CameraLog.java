/*
 * Every helper writes to Logcat under one shared tag, and the message overloads also reach
 * Crashlytics only when the passed object is a FirebaseCrashlytics instance. The Throwable
 * overloads take no such object and always use the default Crashlytics instance. The remaining
 * helpers only build strings for callers.
 */
package unnamed;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Static logging helpers. Each message goes to Logcat and, when the second argument is the
 * Crashlytics instance the callers pass, into Crashlytics' log or non-fatal reports.
 */
public final class CameraLog {

    /**
     * Shared by every Logcat write in this class, so filtering on it shows all of these messages.
     */
    public static final String TAG = "FilmIt";

    /**
     * Private so the class is used only through its static methods.
     */
    private CameraLog() {
    }

    public static void log(String message, Object crashlytics) {
        Log.i(TAG, message);
        // Same path as logMessage, logWarning and logError; only the Logcat priority differs.
        record(message, crashlytics);
    }

    public static void logMessage(String message, Object crashlytics) {
        Log.d(TAG, message);
        record(message, crashlytics);
    }

    public static void logWarning(String message, Object crashlytics) {
        Log.w(TAG, message);
        record(message, crashlytics);
    }

    public static void logError(String message, Object crashlytics) {
        Log.e(TAG, message);
        record(message, crashlytics);
    }

    /**
     * Reports a problem that is not an exception as a non-fatal with the message.
     */
    public static void report(String message, Object crashlytics) {
        Log.e(TAG, message);
        // A fresh IllegalStateException gives Crashlytics a stack trace that starts here, not at
        // the real cause.
        if (crashlytics instanceof FirebaseCrashlytics) {
            ((FirebaseCrashlytics) crashlytics).recordException(new IllegalStateException(message));
        }
    }

    public static void recordMessage(String message, Object crashlytics) {
        // Crashlytics only, with no Logcat line.
        record(message, crashlytics);
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void logException(Throwable e) {
        // String.valueOf turns a null exception message into the text "null" instead of failing.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        recordException(e);
    }

    public static void recordException(Throwable e) {
        // Uses the default instance, not one passed by the caller.
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static StringBuilder w(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(Object text) {
        // A null argument starts the builder with the text "null".
        return new StringBuilder(String.valueOf(text));
    }

    public static String join(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    private static void record(String message, Object crashlytics) {
        // instanceof is false for null, so a null object only skips Crashlytics.
        if (crashlytics instanceof FirebaseCrashlytics) {
            ((FirebaseCrashlytics) crashlytics).log(message);
        }
    }
}
