package com.software.illusions.unlimited.filmit.fragment;

import static com.software.illusions.unlimited.filmit.fragment.UiSteps.*;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;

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
        assertTrue(advanceUntil(() -> picker.adapter != null && list.getChildCount() == 3));

        // The stored value (0, "Auto") is the marked row.
        assertTrue(list.getChildAt(0).isSelected());
        assertFalse(list.getChildAt(2).isSelected());

        list.getChildAt(2).performClick();

        assertTrue(advanceUntil(() -> child(settings, SelectValueFragment.class) == null));
        assertEquals(2, FilmItApp.getSettings().getUiSettings().getOrientation());
        assertEquals("Landscape", settings.lockOrientation.getValue());
        assertSame(settings, child(settings.getParentFragment(), SettingsFragment.class));
    }
}
