package com.software.illusions.unlimited.filmit.fragment;

import androidx.fragment.app.Fragment;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps a user takes through the screens: start the app, click, and let animations and posted work run. */
public final class UiSteps {

    /** Starts the app from the launcher and returns its main screen. */
    public static VideoProductionFragment start() {
        VideoProductionActivity activity = AppStart.launch(AppStart.launcherIntent());
        return (VideoProductionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /** The child screen of that type shown in parent, or null. */
    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Waits for parent's child screen of that type to have its view. */
    public static <T extends Fragment> T shown(Fragment parent, Class<T> type) {
        if (!advanceUntil(() -> child(parent, type) != null && child(parent, type).getView() != null)) {
            throw new AssertionError(type.getSimpleName() + " not shown in " + parent.getClass().getSimpleName());
        }
        return child(parent, type);
    }

    /** Moves the main looper's clock on in 50 ms steps (animations, delayed posts) until the condition holds, at most 10 s of app time. */
    public static boolean advanceUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Clicks the main screen's settings button and returns the settings screen. */
    public static SettingsFragment openSettings(VideoProductionFragment main) {
        main.getView().findViewById(R.id.settings_button).performClick();
        return shown(main, SettingsFragment.class);
    }
}
