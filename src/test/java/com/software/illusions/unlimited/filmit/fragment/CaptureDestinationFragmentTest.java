/*
 * Tests the destinations list of a paid main screen: StreamHost, UiSteps and MainScreenHost open
 * screens and wait on the looper, fill completes the add screen, and each test checks the session,
 * the main screen and what RtmpDestinationsController stored. An http URL and an empty key are
 * each refused. Deleting the selected destination resets the capture config to the gallery, and a
 * scheduled capture runs on the looper clock.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.destination.RtmpDestinations;
import com.software.illusions.unlimited.filmit.model.destination.RtmpDestinationsController;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The destinations list a paid user opens with a long press on the account button, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class CaptureDestinationFragmentTest {

    /**
     * Opens the add screen, fills in name, URL and key, presses done and runs the looper; the
     * settings screen is returned even if it already closed, so callers can inspect a refused
     * entry.
     */
    static CrStreamingSettingsFragment fill(CaptureDestinationFragment list, String name, String url, String key) {
        CrStreamingSettingsFragment settings = StreamHost.openAdd(list);
        settings.nameEdit.setText(name);
        settings.urlEdit.setText(url);
        settings.streamNameEdit.setText(key);
        StreamHost.clickMenu(settings, R.id.action_done);
        ShadowLooper.idleMainLooper();
        return settings;
    }

    @After
    public void removeEncoders() {
        // Tears down MainScreenHost and any encoders CaptureHost added, after every test.
        MainScreenHost.tearDown();
        CaptureHost.removeEncoders();
    }

    /** Adds and selects the destination "My server" on the paid main screen, which it returns. */
    private static VideoProductionFragment addDestination() throws Exception {
        VideoProductionFragment main = StreamHost.startPaid();
        CaptureDestinationFragment list = StreamHost.openDestinations(main);
        // A valid rtmp URL and a key, so the entry is accepted.
        fill(list, "My server", "rtmp://127.0.0.1:1935/live", "key1");
        // Select saves the destination and closes the list.
        assertTrue(AppStart.runUntil(() -> !list.isAdded()));
        StreamHost.stopCapture(main);
        return main;
    }

    @Test
    public void addedDestinationIsSavedAndListedAfterARestart() throws Exception {
        VideoProductionFragment main = addDestination();

        // A fresh controller reads what was persisted, not the session's copy.
        RtmpDestinations saved = new RtmpDestinationsController().get();
        assertEquals(1, saved.getItems().size());
        CaptureConfig config = saved.getItems().get(0);
        assertEquals("My server", config.getName());
        assertEquals("rtmp://127.0.0.1:1935/live", config.getChannel().getRtmpServerUrl());
        assertEquals("key1", config.getChannel().getRtmpStreamName());
        assertEquals(CaptureConfig.Destination.CUSTOM_RTMP, config.getDestination());

        // A new process: a fresh session, whose list the start fetches from storage.
        main.getActivity().finish();
        ShadowLooper.idleMainLooper();
        FilmItApp.getSession().setRtmpDestinations(new RtmpDestinations(true));
        FilmItApp.fetchRtmpDestinations();
        VideoProductionActivity activity = Robolectric.buildActivity(VideoProductionActivity.class, AppStart.launcherIntent()).setup().get();
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container) != null));
        VideoProductionFragment again = (VideoProductionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        // rowNames gives only the saved destinations, so the restored one is the single name.
        assertEquals(List.of("My server"), StreamHost.rowNames(StreamHost.openDestinations(again)));
    }

    @Test
    public void deletingTheSelectedDestinationFallsBackToTheDefaultConfig() throws Exception {
        VideoProductionFragment main = addDestination();
        CaptureDestinationFragment again = StreamHost.openDestinations(main);
        // Rows: offline header, local, remote camera, live header, the saved destination, add.
        StreamHost.rows(again).get(4).performClick();
        CrStreamingSettingsFragment settings = UiSteps.shown(again, CrStreamingSettingsFragment.class);
        // Deletes from the destination's own settings screen, which must then close.
        StreamHost.clickMenu(settings, R.id.delete_rtmp_destination);
        assertTrue(UiSteps.advanceUntil(() -> UiSteps.child(again, CrStreamingSettingsFragment.class) == null));

        // Gone from the list and from storage, and the selected config falls back to the gallery
        // destination.
        assertTrue(StreamHost.rowNames(again).isEmpty());
        assertTrue(new RtmpDestinationsController().get().getItems().isEmpty());
        assertEquals(CaptureConfig.Destination.GALLERY, FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getDestination());
    }

    @Test
    public void destinationWithoutRtmpSchemeOrKeyIsRefused() throws Exception {
        VideoProductionFragment main = StreamHost.startPaid();
        CaptureDestinationFragment list = StreamHost.openDestinations(main);

        // An http URL is refused with the invalid-URL dialog.
        CrStreamingSettingsFragment settings = fill(list, "Web", "http://127.0.0.1/live", "key");
        DialogFragment dialog = UiSteps.shown(settings, DialogFragment.class);
        assertEquals(ResourcesUtils.getString(R.string.error_invalid_rtmp_url),
                ((TextView) dialog.getView().findViewById(R.id.d_message)).getText().toString());
        // The dialog must be dismissed before the form can be edited and submitted again.
        dialog.okButton.performClick();
        assertTrue(UiSteps.advanceUntil(() -> UiSteps.child(settings, DialogFragment.class) == null));

        // An rtmps URL with an empty key tests the key rule on its own.
        settings.urlEdit.setText("rtmps://127.0.0.1/live");
        settings.streamNameEdit.setText("");
        StreamHost.clickMenu(settings, R.id.action_done);
        ShadowLooper.idleMainLooper();
        // The empty key's hint turns red, and the screen stays.
        assertEquals(ResourcesUtils.getColor(R.color.color_accent_red), settings.streamNameEdit.getEditText().getCurrentHintTextColor());
        assertNull(UiSteps.child(settings, DialogFragment.class));
        assertSame(settings, UiSteps.child(list, CrStreamingSettingsFragment.class));
        // Nothing was added, either to the session or to storage.
        assertTrue(FilmItApp.getSession().getRtmpDestinations().getItems().isEmpty());
        assertTrue(new RtmpDestinationsController().get().getItems().isEmpty());
    }

    @Test
    public void unpaidLongPressOpensThePurchaseScreen() throws Exception {
        VideoProductionFragment main = MainScreenHost.start();
        // For a free user, a long press on the account button opens the purchase screen for live
        // video instead of the list.
        main.accountButton.performLongClick();
        PurchaseFragment purchase = UiSteps.shown(main, PurchaseFragment.class);
        assertEquals(PurchaseFragment.Feature.LIVE_VIDEO, purchase.feature);
        assertNull(UiSteps.child(main, CaptureDestinationFragment.class));
        assertTrue(main.getAttachedActivity().isFreeVersion());

        // Once paid, the purchase screen closes and the destinations list opens.
        StreamHost.pay(main);
        assertTrue(UiSteps.advanceUntil(() -> UiSteps.child(main, PurchaseFragment.class) == null));
        assertTrue(UiSteps.shown(main, CaptureDestinationFragment.class).isVisible());
    }

    @Test
    public void scheduledCaptureStartsAndStopsAtTheSetTimes() throws Exception {
        CaptureHost.addEncoders(); // without them the capture may end on its own before the stop time
        VideoProductionFragment main = StreamHost.startPaid();
        CaptureDestinationFragment list = StreamHost.openDestinations(main);
        // Opens the schedule screen from the list's menu.
        StreamHost.clickMenu(list, R.id.action_schedule);
        ScheduleCaptureFragment schedule = UiSteps.shown(list, ScheduleCaptureFragment.class);
        // Start in 5 s, stop 3 s later (the bars count seconds from 1).
        ((SeekBar) schedule.startDelayItem.findViewById(R.id.sbi_seek_bar)).setProgress(4);
        ((SeekBar) schedule.stopDelayItem.findViewById(R.id.sbi_seek_bar)).setProgress(2);
        schedule.delayActionItem.performClick();
        assertTrue(AppStart.runUntil(() -> !list.isAdded()));
        assertTrue(main.captureDelayView.isShown());
        // Progress 4 becomes 5 s and progress 2 becomes 3 s, stored in milliseconds as 5000 and
        // 3000.
        assertEquals(5000, FilmItApp.getSession().getStartVideoCaptureDelay());
        assertEquals(3000, FilmItApp.getSession().getStopVideoCaptureDelay());

        // The looper clock is advanced by hand: at 4900 ms nothing has started, and the next 100
        // ms reaches the 5000 ms start.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertFalse(VideoProductionFragment.isCaptureActive());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        // 3000 ms after the start, the stop delay ends the capture.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
        // The finished schedule is cleared and its countdown view hidden.
        assertFalse(FilmItApp.getSession().hasScheduledCapture());
        assertFalse(main.captureDelayView.isShown());
    }
}
