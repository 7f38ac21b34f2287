package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The rate-the-app prompt and the update check of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureVideoProductionTest {

    @Test
    public void thirdFinishedRecordingAsksForAReviewAndNoUpdateIsRequested() {
        VideoProductionActivity activity = AppStart.launch(AppStart.launcherIntent());
        VideoProductionFragment main = (VideoProductionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        VideoProductionFragment.rateAppCounter = 0;
        // The update dialog's switch is off: the manager exists, no update is asked for.
        assertNotNull(main.appUpdateManager);
        assertFalse(main.updateRequested);

        // The capture controller reports three recordings that start and end.
        for (int i = 0; i < 3; i++) {
            main.onCaptureStateChanged(VideoCaptureController.State.CAPTURING);
            ShadowLooper.idleMainLooper();
            main.onCaptureStateChanged(VideoCaptureController.State.IDLE);
            ShadowLooper.idleMainLooper();
            assertEquals(0L, FilmItApp.getSettings().getRateAppTimestamp());
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The prompt is marked as shown; the review request itself fails quietly without Play.
        assertTrue(FilmItApp.getSettings().getRateAppTimestamp() > 0);
        assertEquals(Integer.MAX_VALUE, VideoProductionFragment.rateAppCounter);
        assertNotNull(main.reviewManager);
        AppStart.runUntil(() -> false);
    }
}
