/*
 * Checks two settings pickers end to end with the UiSteps helpers. A settings row opens a
 * SelectValueFragment as a child of the settings screen, and the test waits for its rows and
 * clicks one. It then checks the stored value and what the screens show next: the same settings
 * screen for orientation, and a restarted activity for language.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static com.software.illusions.unlimited.filmit.fragment.UiSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectValueFragmentTest {

    /** Main screen -> settings -> orientation lock: the picked row reaches the settings screen's listener. */
    @Test
    public void pickedOrientationReachesTheSettingsScreen() {
        SettingsFragment settings = openSettings(start());
        settings.getView().findViewById(R.id.lock_orientation_item).performClick();
        SelectValueFragment picker = shown(settings, SelectValueFragment.class);
        RecyclerView list = picker.recyclerView;
        // Orientation has exactly three rows; waiting on the child count means the rows are laid
        // out before isSelected is read.
        assertTrue(advanceUntil(() -> picker.adapter != null && list.getChildCount() == 3));

        assertEquals(settings.lockOrientation.getTitle(), picker.actionBar.getTitle());
        // The stored value (0, "Auto") is the marked row.
        assertTrue(list.getChildAt(0).isSelected());
        assertFalse(list.getChildAt(2).isSelected());

        // Row 2 is the value 2, shown as Landscape; the picker closing is awaited before the
        // stored value is read.
        list.getChildAt(2).performClick();

        assertTrue(advanceUntil(() -> child(settings, SelectValueFragment.class) == null));
        assertEquals(2, FilmItApp.getSettings().getUiSettings().getOrientation());
        assertEquals("Landscape", settings.lockOrientation.getValue());
        // The same settings instance is still under its parent, so picking a value did not
        // recreate it.
        assertSame(settings, child(settings.getParentFragment(), SettingsFragment.class));
    }

    /** Settings -> language: the picked language is stored and the activity restarts in it. */
    @Test
    public void pickedLanguageIsStoredAndTheScreenRestarts() {
        VideoProductionFragment main = start();
        SettingsFragment settings = openSettings(main);
        settings.getView().findViewById(R.id.language_view).performClick();
        SelectValueFragment picker = shown(settings, SelectValueFragment.class);
        RecyclerView list = picker.recyclerView;
        // More than four rows, so that row 4, Deutsch, exists to be clicked.
        assertTrue(advanceUntil(() -> picker.adapter != null && list.getChildCount() > 4));
        assertTrue(list.getChildAt(0).isSelected());

        list.getChildAt(4).performClick();

        // The activity restarts 330 ms later, in the stored language.
        assertTrue(advanceUntil(() -> main.getActivity() == null));
        assertEquals("Deutsch", LocaleUtils.getSelectedLanguage(FilmItApp.getInstance()));
        // The restarted activity is a new instance, found through the lifecycle monitor once any
        // activity is resumed.
        assertTrue(advanceUntil(() -> !ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).isEmpty()));
        Activity restarted = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(advanceUntil(() -> ((FragmentActivity) restarted).getSupportFragmentManager().findFragmentById(R.id.main_content_container) instanceof VideoProductionFragment));
    }
}
