/*
 * Holds process-wide state behind the static instance set in onCreate: the executor, the
 * main-thread and drawing-thread handlers, a Gson set up for Overlay subclasses, the persisted
 * controllers and Settings, and a Session of runtime flags. Static helpers reach all of it through
 * instance, so none of them may run before onCreate. init creates the controllers and loads
 * settings, and getSettings triggers it on first use. Loads and saves of overlays, scenarios and
 * RTMP destinations go to the executor as ActionRunnable tasks. startService and stopService
 * start, bind and unbind VideoCaptureService, using delayedHandler for a retry and a delayed
 * follow-up.
 */
package com.software.illusions.unlimited.filmit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.software.illusions.unlimited.filmit.model.destination.RtmpDestinations;
import com.software.illusions.unlimited.filmit.model.destination.RtmpDestinationsController;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayDeserializer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayLeaderboard;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayPdf;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayScoreboard;
import com.software.illusions.unlimited.filmit.model.overlay.OverlaySerializer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayTimer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.model.overlay.Overlays;
import com.software.illusions.unlimited.filmit.model.overlay.OverlaysController;
import com.software.illusions.unlimited.filmit.model.overlay.Scenarios;
import com.software.illusions.unlimited.filmit.model.overlay.ScenariosController;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.model.settings.SettingsController;
import com.software.illusions.unlimited.filmit.remotecam.RemoteControllerServer;
import com.software.illusions.unlimited.filmit.service.VideoCaptureService;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.LayoutViewManager;
import com.software.illusions.unlimited.filmit.utils.LocaleUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ThreadExecutorWrapper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import unnamed.ActionRunnable;
import unnamed.AsyncLoadTask;
import unnamed.CameraLog;
import unnamed.DelayedTask;

public class FilmItApp extends Application {

    /**
     * Set in onCreate. Every static helper dereferences it, so calling one earlier throws
     * NullPointerException.
     */
    @Getter
    public static FilmItApp instance;
    public static final long ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1);

    public enum DarkThemeMode {
        DEFAULT,
        ON,
        OFF
    }

    public final LayoutViewManager layoutViewManager = new LayoutViewManager();

    public final ThreadExecutorWrapper executor = new ThreadExecutorWrapper(getClass(), 5);

    public final Session session = new Session();

    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Bound to the looper of the thread that calls initDrawingThreadHandler. It is volatile so
     * that threads posting through runOnDrawingThread see that write. It is null until then.
     */
    public volatile Handler drawingThreadHandler;

    public SettingsController settingsController;
    public RtmpDestinationsController rtmpDestinationsController;
    public OverlaysController overlaysController;

    public ScenariosController scenariosController;

    public Settings settings;

    public Gson gson;

    public ServiceConnection serviceConnection;

    public VideoCaptureService.VideoCaptureServiceBinder serviceBinder;

    /**
     * A Handler built without a looper binds to the creating thread's looper, which for an
     * Application object is the main thread. It holds the service retry and the delayed stop task,
     * and startService clears both.
     */
    public final Handler delayedHandler = new Handler();

    /**
     * Gets the URI's MIME type from the content resolver and maps it to an extension, such as
     * "mp4" for "video/mp4". The result is null when no extension is known.
     */
    public static String getMediaExtension(Uri uri) {
        MimeTypeMap type = MimeTypeMap.getSingleton();
        return type.getExtensionFromMimeType(instance.getContentResolver().getType(uri));
    }

    public static Session getSession() {
        return instance.session;
    }

    @Getter
    @Setter
    public ArrayList<DataLoadListener> overlaysListeners = new ArrayList<>();

    @Getter
    @Setter
    public DataLoadListener scenarioListener;

    @Getter
    @Setter
    public DataLoadListener rtmpDestinationsListener;

    /**
     * Runtime state shared through getSession. The only part of it mirrored to SharedPreferences
     * is darkThemeMode, which FilmItApp handles.
     */
    @Getter
    @Setter
    public static class Session {
        public RtmpDestinations rtmpDestinations = new RtmpDestinations(true);

        public String allowedFolders;
        public Overlays overlays = new Overlays(true);
        public Scenarios scenarios = new Scenarios(true);

        public boolean captureResume;
        public boolean tabletMode;
        public boolean freeVersion;
        public boolean proMode;
        public boolean foldingMode;
        public boolean singleCamera;
        public boolean focusPeaking;
        public boolean hasFrontCamera;

        public Point lastTouchPoint;

        public boolean exposureCompensationMode;
        public boolean meteringViewVisible;

        public boolean captureSettingsOpened;
        public boolean videoSettingsOpened;
        public boolean chromebook;

        public boolean noOpenGlParams;

        public RemoteControllerServer remoteCamera;

        /**
         * Ordinal of DarkThemeMode. getDarkThemeModeName also uses it as an index into the
         * dark_theme_modes array, so that array must list the modes in enum order.
         */
        public int darkThemeMode;

        /**
         * Offsets handed to the tone-curve editor with the custom channels; null until set.
         */
        public float[] toneCurveOffsets;

        public boolean isVideoSettingsOpened() {
            return videoSettingsOpened;
        }

        public void setVideoSettingsOpened(boolean videoSettingsOpened) {
            this.videoSettingsOpened = videoSettingsOpened;
        }

        public boolean isCaptureSettingsOpened() {
            return captureSettingsOpened;
        }

        public void setCaptureSettingsOpened(boolean captureSettingsOpened) {
            this.captureSettingsOpened = captureSettingsOpened;
        }

        public boolean isChromebook() {
            return chromebook;
        }

        public void setChromebook(boolean chromebook) {
            this.chromebook = chromebook;
        }

        /**
         * These two are static, unlike the step fields below, so every Session instance shares
         * them.
         */
        public static long videoStartTime;
        public static long audioStartTime;
        public long videoTsStepUs;
        public long audioTsStepUs;

        public int photoRotation;

        public long getAudioTsStepUs() {
            return audioTsStepUs;
        }

        public void setAudioTsStepUs(long audioTsStepUs) {
            this.audioTsStepUs = audioTsStepUs;
        }

        public long getVideoTsStepUs() {
            return videoTsStepUs;
        }

        public void setVideoTsStepUs(long videoTsStepUs) {
            this.videoTsStepUs = videoTsStepUs;
        }

        public long startVideoCaptureDelay;
        public long stopVideoCaptureDelay;
        public int countVideoCaptureDelay;

        public long capturePauseTime = 0;
        public long capturePauseDuration = 0;

        public boolean capturePaused;
        public boolean replay;

        public OfferDetails offerDetails = new OfferDetails();

        public boolean shouldHandleCameraSettingsChange() {
            // True while either settings panel is open, the metering view is shown, or pro or
            // exposure-compensation mode is on.
            return videoSettingsOpened || captureSettingsOpened || meteringViewVisible || proMode || exposureCompensationMode;
        }

        /**
         * Brings the remote-control server in line with the saved setting. When the setting is on,
         * the server is created and initialised once; when it is off, the server is released and
         * dropped. Repeat calls in the same state do nothing. Because it reads through
         * getSettings, it can trigger init when settings are still null.
         */
        public void handleRemoteCameraState() {
            if (FilmItApp.getSettings().getUiSettings().isRemoteCamera()) {
                if (remoteCamera == null) {
                    remoteCamera = new RemoteControllerServer();
                    remoteCamera.init();
                }
            } else {
                if (remoteCamera != null) {
                    remoteCamera.release();
                    remoteCamera = null;
                }
            }
        }

        public boolean hasScheduledCapture() {
            // Only a positive start or stop delay counts; zero means nothing is scheduled.
            return startVideoCaptureDelay > 0 || stopVideoCaptureDelay > 0;
        }

        public void cancelDelayedVideoCapture() {
            // Zeroing all three makes hasScheduledCapture return false.
            startVideoCaptureDelay = 0;
            stopVideoCaptureDelay = 0;
            countVideoCaptureDelay = 0;
        }

        public void setCapturePaused(boolean capturePaused) {
            this.capturePaused = capturePaused;

            // Video overlays play only while capture is not paused
            for (Overlay overlay : getOverlays().getGraphicItems()) {
                // Non-video overlays are left unchanged.
                if (overlay instanceof OverlayVideo) {
                    ((OverlayVideo) overlay).setPlaybackState(!capturePaused);
                }
            }
        }
    }

    @Getter
    @Setter
    public static class OfferDetails {
        public String price;
        public String priceOneTimeFull;
        public String introductoryPrice;
        public boolean freeTrialAllowed;

        public String[] getPriceSeparated() {
            if (TextUtils.isEmpty(price)) {
                return new String[]{"", ""};
            }

            try {
                // The separator is the non-breaking space (U+00A0), not an ordinary space.
                String[] split = price.split("\u00A0");

                if (split.length > 1) {
                    if (TextUtils.isEmpty(split[0].replaceAll("[^0-9.]", ""))) {
                        return new String[]{split[1].replace(",", "."), split[0].replace(".", "")};
                    } else {
                        return new String[]{split[0].replace(",", "."), split[1].replace(".", "")};
                    }

                } else {
                    return new String[]{"", ""};
                }
            } catch (Exception e) {
                // Any exception ends in the same empty pair as a missing price.
                e.printStackTrace();
            }

            return new String[]{"", ""};
        }
    }

    public interface DataLoadListener {
        void onDataLoaded();
    }

    /**
     * Only queues the task, so the call returns before the work runs.
     */
    public static void runAsync(Runnable runnable) {
        instance.executor.submit(runnable);
    }

    public static VideoCaptureService getService() {
        return instance.serviceBinder.getService();
    }

    public static void runOnDrawingThread(Runnable runnable) {
        // Throws NullPointerException if initDrawingThreadHandler has not run yet.
        instance.drawingThreadHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        instance.mainThreadHandler.post(runnable);
    }

    /**
     * Must run on the drawing thread itself. new Handler() binds to the calling thread's looper
     * and throws if that thread has none.
     */
    public static void initDrawingThreadHandler() {
        instance.drawingThreadHandler = new Handler();
    }

    public static Gson getGson() {
        return instance.gson;
    }

    public static Settings getSettings() {
        // Runs init lazily the first time settings are needed, passing ActionRunnable(2) as the
        // follow-up action.
        if (instance.settings == null) {
            instance.init(new ActionRunnable(2));
        }

        return instance.settings;
    }

    public static LayoutViewManager getLayoutViewManager() {
        return instance.layoutViewManager;
    }

    public static int getOrientation() {
        return instance.getResources().getConfiguration().orientation;
    }

    public static ArrayList<String> getDarkThemeModeList() {
        return ResourcesUtils.getStringArray(R.array.dark_theme_modes);
    }

    public String getDarkThemeModeName() {
        // Throws IndexOutOfBoundsException if the stored mode is beyond the array's end.
        return ResourcesUtils.getStringArray(R.array.dark_theme_modes).get(session.darkThemeMode);
    }

    /**
     * Reads the stored ordinal, with DEFAULT as the fallback, and copies it into the session,
     * where init later reads it. An ordinal outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    public DarkThemeMode getDarkThemeMode() {
        SharedPreferences prefs = getSharedPreferences("darkThemeMode", MODE_PRIVATE);

        int mode = prefs.getInt("darkThemeMode", DarkThemeMode.DEFAULT.ordinal());
        getSession().setDarkThemeMode(mode);

        return DarkThemeMode.values()[mode];
    }

    /**
     * The session is updated first so the choice is visible at once, and apply() writes the
     * preference in the background. No night mode is applied here; init's else branch and onCreate
     * apply it.
     */
    public void setDarkThemeMode(int mode) {
        getSession().setDarkThemeMode(mode);

        SharedPreferences prefs = getSharedPreferences("darkThemeMode", MODE_PRIVATE);
        prefs.edit().putInt("darkThemeMode", mode).apply();
    }

    public static void fetchOverlays() {
        // The fetch and save helpers only queue numbered ActionRunnable tasks on the executor and
        // return at once.
        FilmItApp.runAsync(new ActionRunnable(5));
    }

    public static void saveOverlays() {
        FilmItApp.runAsync(new ActionRunnable(9));
    }

    public static void fetchScenarios() {
        FilmItApp.runAsync(new ActionRunnable(8));
    }

    public static void saveScenarios() {
        FilmItApp.runAsync(new ActionRunnable(7));
    }

    public static void fetchRtmpDestinations() {
        FilmItApp.runAsync(new ActionRunnable(10));
    }

    public static void saveRtmpDestinations() {
        FilmItApp.runAsync(new ActionRunnable(6));
    }

    public static void saveSettings() {
        // Unlike the other saves, this one runs on the caller's thread and needs init to have
        // created settingsController.
        instance.settingsController.put(instance.settings);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context in the locale read from it, so the application's resources use
        // that locale from the start.
        super.attachBaseContext(LocaleUtils.setLocale(base, LocaleUtils.getLocale(base)));
    }

    /**
     * The first call builds the four controllers and loads settings. Later calls only reapply the
     * night mode stored in the session. postInitAction runs in both cases, on the caller's thread.
     */
    public void init(Runnable postInitAction) {
        if (settingsController == null) {
            settingsController = new SettingsController();
            rtmpDestinationsController = new RtmpDestinationsController();
            overlaysController = new OverlaysController();
            scenariosController = new ScenariosController();

            // Must be assigned before handleRemoteCameraState, which reads settings through
            // getSettings. If settings were still null there, init would be entered again, take
            // the else branch and leave settings null.
            settings = settingsController.get();

            Session session = FilmItApp.getSession();

            session.chromebook = DeviceUtils.isChromebook(this);
            // A remote camera saved as on is published again at the app's start.
            session.handleRemoteCameraState();

        } else {
            // The ordinal comes from the session, filled by getDarkThemeMode in onCreate or by
            // setDarkThemeMode.
            switch (DarkThemeMode.values()[getSession().getDarkThemeMode()]) {
                case OFF: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                }
                case ON:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case DEFAULT:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }

        postInitAction.run();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set straight after super.onCreate so the static helpers work from here on.
        // getDarkThemeMode below already relies on it through getSession.
        instance = this;

        // Each Overlay.Type name is tied to its concrete class for a deserializer keyed on "type".
        // A type missing from this list has no class bound to it.
        OverlayDeserializer deserializer = new OverlayDeserializer("type");
        deserializer.registerType(Overlay.Type.TEXT.toString(), OverlayText.class);
        deserializer.registerType(Overlay.Type.VIDEO.toString(), OverlayVideo.class);
        deserializer.registerType(Overlay.Type.IMAGE.toString(), OverlayImage.class);
        deserializer.registerType(Overlay.Type.TIMER.toString(), OverlayTimer.class);
        deserializer.registerType(Overlay.Type.LEADERBOARD.toString(), OverlayLeaderboard.class);
        deserializer.registerType(Overlay.Type.SCOREBOARD.toString(), OverlayScoreboard.class);
        deserializer.registerType(Overlay.Type.AUDIO.toString(), OverlayAudio.class);
        deserializer.registerType(Overlay.Type.PDF.toString(), OverlayPdf.class);

        // The deserializer and the serializer are registered separately for Overlay.class, so this
        // Gson reads and writes values declared as Overlay through them.
        gson = new GsonBuilder()
                .registerTypeAdapter(Overlay.class, deserializer)
                .registerTypeAdapter(Overlay.class, new OverlaySerializer())
                .setPrettyPrinting()
                .create();

        // Applies the stored theme choice before any activity is created.
        switch (getDarkThemeMode()) {
            case ON:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case OFF:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DEFAULT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    public boolean isDarkThemeEnabled(Activity activity) {
        // Uses the activity's current configuration, so the result reflects the night mode
        // actually in effect, including a system dark mode under DEFAULT.
        int currentNightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isServiceConnected() {
        return serviceBinder != null;
    }

    public void setServiceBinder(VideoCaptureService.VideoCaptureServiceBinder serviceBinder) {
        this.serviceBinder = serviceBinder;
    }

    public void startService(ServiceConnection serviceConnection) {
        // Removes a pending retry or delayed stop task first, so an older task cannot run after
        // this call.
        delayedHandler.removeCallbacksAndMessages(null);

        this.serviceConnection = serviceConnection;
        final Intent intent = new Intent(this, VideoCaptureService.class);

        try {
            // The service is both started and bound so it can outlive the binding. On recent
            // Android versions, starting a service from the background throws
            // IllegalStateException, which is caught below.
            FilmItApp.getInstance().startService(intent);
            FilmItApp.getInstance().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Start service when app is in background"));

            // Retry shortly, the service could not be started right now
            delayedHandler.postDelayed(new AsyncLoadTask(18, intent, serviceConnection), 500);
        }
    }

    public void stopService() {
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException. It is
            // logged here instead of crashing.
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
            CameraLog.recordMessage("Service not registered", FirebaseCrashlytics.getInstance());
        }

        // Cleared even when unbinding failed, so isServiceConnected turns false and getService
        // throws until a new binder is set.
        serviceBinder = null;

        // The DelayedTask runs one second later, and a startService call in that second removes
        // it.
        delayedHandler.postDelayed(new DelayedTask(this, 19), ONE_SECOND_MS);
    }
}
