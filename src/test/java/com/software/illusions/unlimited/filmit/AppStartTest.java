/*
 * Checks the app's entry path under Robolectric: the launcher intent from AppStart must name
 * VideoProductionActivity, and launching it must attach a VideoProductionFragment to the main
 * content container.
 */
package com.software.illusions.unlimited.filmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromLauncherIntentAndShowsTheMainScreen() {
        Intent intent = AppStart.launcherIntent();
        assertNotNull(intent);
        // getComponent returns null for an implicit intent, so reading its class name also shows
        // the intent is explicit.
        assertEquals(VideoProductionActivity.class.getName(), intent.getComponent().getClassName());

        VideoProductionActivity activity = AppStart.launch(intent);

        assertNotNull(activity.findViewById(R.id.main_content_container));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container) instanceof VideoProductionFragment);
    }
}
