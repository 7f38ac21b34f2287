/*
 * Tests the settings reset dialog through helpers statically imported from UiSteps. It checks the
 * in-memory settings after each of the three answers, and for OK it also checks the copy saved in
 * shared preferences.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static com.software.illusions.unlimited.filmit.fragment.UiSteps.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentTest {

    /**
     * Reads the JSON stored under the key "Settings" in the preferences file named by
     * settings_file_name and parses it with the app's Gson. Gson returns null for a null string,
     * so this stays null until a save has happened.
     */
    static Settings saved() {
        String json = FilmItApp.getInstance().getSharedPreferences(FilmItApp.getInstance().getString(R.string.settings_file_name), Context.MODE_PRIVATE)
                .getString("Settings", null);
        return FilmItApp.getGson().fromJson(json, Settings.class);
    }

    /** Settings -> reset: cancel or a tap beside the dialog keeps the settings, OK resets and saves them. */
    @Test
    public void resetDialogAnswersOkAndCancel() {
        SettingsFragment settings = openSettings(start());
        // Setting orientation 2 makes the outcome visible: a kept setting still reads 2, and a
        // reset one reads 0.
        FilmItApp.getSettings().getUiSettings().setOrientation(2);

        settings.getView().findViewById(R.id.reset_item).performClick();
        DialogFragment dialog = shown(settings, DialogFragment.class);
        assertEquals(settings.getString(R.string.reset), dialog.okButton.getText().toString());
        dialog.cancelButton.performClick();
        // The dialog leaves the child fragment manager only once the looper has run, so the test
        // waits for that before it checks the setting.
        assertTrue(advanceUntil(() -> child(settings, DialogFragment.class) == null));
        assertEquals(2, FilmItApp.getSettings().getUiSettings().getOrientation());

        settings.getView().findViewById(R.id.reset_item).performClick();
        // A click on the dialog's root view stands for a tap beside the dialog box, which must
        // close it like cancel does.
        shown(settings, DialogFragment.class).getView().performClick();
        assertTrue(advanceUntil(() -> child(settings, DialogFragment.class) == null));
        assertEquals(2, FilmItApp.getSettings().getUiSettings().getOrientation());

        settings.getView().findViewById(R.id.reset_item).performClick();
        shown(settings, DialogFragment.class).okButton.performClick();
        assertTrue(advanceUntil(() -> child(settings, DialogFragment.class) == null));
        assertEquals(0, FilmItApp.getSettings().getUiSettings().getOrientation());
        // The in-memory value changes at once, but the stored JSON changes only after the save has
        // run, so the test polls for it separately.
        assertTrue(advanceUntil(() -> saved() != null && saved().getUiSettings().getOrientation() == 0));
        // Orientation 0 is expected to show as "Auto" in the lock orientation item.
        assertEquals("Auto", settings.lockOrientation.getValue());
    }
}
