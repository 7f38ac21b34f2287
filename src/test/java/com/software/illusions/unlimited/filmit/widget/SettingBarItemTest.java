/*
 * Opens the settings screen through UiSteps and clicks the arrows on the replay duration item.
 * After each click it checks the stored UI setting against the value read before any click, not
 * against a fixed default.
 */
package com.software.illusions.unlimited.filmit.widget;

import static org.junit.Assert.*;

import android.view.View;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.SettingsFragment;
import com.software.illusions.unlimited.filmit.fragment.UiSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingBarItemTest {

    /** Settings -> replay duration: each arrow moves the stored value one step. */
    @Test
    public void arrowsMoveTheReplayDurationOneStep() {
        SettingsFragment settings = UiSteps.openSettings(UiSteps.start());
        View item = settings.getView().findViewById(R.id.duration_item);
        int before = FilmItApp.getSettings().getUiSettings().getReplayDuration();

        // The change is checked on the stored setting, not on the text the item shows.
        item.findViewById(R.id.sbi_right_arrow).performClick();
        assertEquals(before + 1, FilmItApp.getSettings().getUiSettings().getReplayDuration());

        // Two left clicks from before + 1 land on before − 1, so each left click also moves
        // exactly one step.
        item.findViewById(R.id.sbi_left_arrow).performClick();
        item.findViewById(R.id.sbi_left_arrow).performClick();
        assertEquals(before - 1, FilmItApp.getSettings().getUiSettings().getReplayDuration());
    }
}
