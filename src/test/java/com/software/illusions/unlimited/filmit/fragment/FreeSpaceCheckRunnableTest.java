/*
 * Presses capture on the main screen, with CaptureHost's devices and the HostMediaCodec shadow,
 * when the disk is expected to be full. It expects a DialogFragment child to appear, no capture to
 * be active, and no row in CaptureHost's video collection.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.service.HostMediaCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class FreeSpaceCheckRunnableTest {

    /**
     * JUnit runs this after every test, whether it passes or fails, so CaptureHost's state is
     * cleared each time.
     */
    @After
    public void tearDown() {
        CaptureHost.tearDown();
    }

    @Test
    public void aFullDiskShowsTheNoSpaceDialogAndRecordsNothing() {
        CaptureHost.setUpDevices(1_000_000L);
        VideoProductionFragment fragment = CaptureHost.start(AppStart.launcherIntent());
        fragment.captureButton.performClick();

        // runUntil returns whether the condition came true, so the assert fails if the dialog
        // never appears.
        assertTrue(AppStart.runUntil(() -> fragment.getChildFragmentManager().getFragments().stream()
                .anyMatch(child -> child instanceof DialogFragment)));
        assertFalse(VideoProductionFragment.isCaptureActive());
        assertTrue(CaptureHost.mediaStore.rows("video").isEmpty());
    }
}
