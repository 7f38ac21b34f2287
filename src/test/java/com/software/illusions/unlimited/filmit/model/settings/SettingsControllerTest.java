/*
 * Checks that SettingsController.get migrates settings stored at an older version, by writing a
 * Settings JSON with a chosen version straight into the controller's preferences and reading it
 * back. The stored values differ from the migrated ones, so the test can tell which steps ran from
 * each starting version.
 */
package com.software.illusions.unlimited.filmit.model.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored settings are migrated one version step at a time up to Settings.VERSION. */
@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    private static Settings storedAt(SettingsController controller, int version) {
        Settings old = new Settings();
        Camera.ImageSettings image = new Camera.ImageSettings();
        image.setContrast(0.9f);
        image.setSaturation(0.1f);
        image.setGamma(3f);
        image.setBrightnessGl(0.9f);
        image.setVibrance(0.7f);
        old.updateImageSettings("0", image);
        old.setGain(7f);
        old.setVersion(version);
        // commit finishes the write before get reads the "Settings" key.
        controller.preferences.edit().putString("Settings", FilmItApp.getGson().toJson(old)).commit();
        return controller.get();
    }

    @Test
    public void migrationRunsTheStepsFromTheStoredVersion() {
        SettingsController controller = new SettingsController();

        // From version 1 the image values come back reset (0.5, gamma 1, vibrance 0) while gain
        // keeps 7. From 3 the image values stay, and from 0 gain also becomes 1. So the gain step
        // lies below version 1, and the image step lies between 1 and 3.
        Settings fromOne = storedAt(controller, 1);
        assertEquals(Settings.VERSION, fromOne.getVersion());
        Camera.ImageSettings image = fromOne.getImageSettings("0").second;
        assertEquals(0.5f, image.getContrast(), 0f);
        assertEquals(0.5f, image.getSaturation(), 0f);
        assertEquals(1f, image.getGamma(), 0f);
        assertEquals(0.5f, image.getBrightnessGl(), 0f);
        assertEquals(0f, image.getVibrance(), 0f);
        assertEquals(7f, fromOne.getGain(), 0f);

        Settings fromThree = storedAt(controller, 3);
        assertEquals(0.9f, fromThree.getImageSettings("0").second.getContrast(), 0f);
        assertEquals(0.9f, fromThree.getImageSettings("0").second.getBrightnessGl(), 0f);

        Settings fromZero = storedAt(controller, 0);
        assertEquals(1f, fromZero.getGain(), 0f);

        // Saving stamps the current version whatever the object holds.
        fromZero.setVersion(0);
        controller.put(fromZero);
        // Whitespace is stripped before matching, since the stored JSON may be laid out with
        // spaces.
        assertTrue(controller.preferences.getString("Settings", "").replaceAll("\\s", "").contains("\"version\":" + Settings.VERSION));
    }

    @Test
    public void settingsStoredByANewerVersionLoadUnchanged() {
        // A version above Settings.VERSION runs no step: gain and contrast keep their stored
        // values.
        Settings newer = storedAt(new SettingsController(), Settings.VERSION + 1);
        assertEquals(7f, newer.getGain(), 0f);
        assertEquals(0.9f, newer.getImageSettings("0").second.getContrast(), 0f);
    }
}
