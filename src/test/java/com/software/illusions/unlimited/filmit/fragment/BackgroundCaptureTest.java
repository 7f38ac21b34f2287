/*
 * Runs a paid capture through the app leaving the foreground: the test pays, turns on background
 * capture in the settings, starts recording and stops the activity. It then checks that the
 * service keeps taking frames and posts an ongoing notification, and that the notification's first
 * action stops the capture and leaves one published video.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.service.HostMediaCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/** Paid background capture: the recording goes on after the app leaves and stops from its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class BackgroundCaptureTest {

    @After
    public void tearDown() {
        CaptureHost.tearDown();
    }

    @Test
    public void captureGoesOnInTheBackgroundAndStopsFromTheNotification() throws Exception {
        VideoProductionFragment main = CaptureHost.launch(AppStart.launcherIntent());
        VideoProductionActivity activity = (VideoProductionActivity) main.getActivity();
        // Background capture is a paid feature, so the user is made paid before the switch is
        // tapped.
        StreamHost.pay(main);
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        settings.backgroundVideoCapture.findViewById(R.id.sbi_switch_layout).performClick();
        assertTrue(settings.backgroundVideoCapture.isSwitchOn());
        // Turning the switch on also asks for the notification permission that the foreground
        // notification needs.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> Screens.find(activity.getSupportFragmentManager(), SettingsFragment.class) == null));

        main.captureButton.performClick();
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        CaptureHost.cameraFrames(main, 40);
        // Pausing and stopping the activity stands for the user leaving the app; the frames fed
        // afterwards show the capture did not stop with it.
        AppStart.controller.pause().stop();
        CaptureHost.cameraFrames(main, 10);
        assertTrue(VideoProductionFragment.isCaptureRunning());

        Notification notification = Shadows.shadowOf(CaptureHost.service).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A device refuses a foreground notification whose channel was never created.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // Under Robolectric, sending the first action's intent only records a service start, so
        // the last started intent is taken and delivered to the service by hand.
        notification.actions[0].actionIntent.send();
        List<Intent> started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent stop = started.get(started.size() - 1);
        CaptureHost.service.onStartCommand(stop, 0, 2);
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
        List<ContentValues> videos = CaptureHost.mediaStore.rows("video");
        // Exactly one saved video, and it is no longer pending.
        assertEquals(1, videos.size());
        assertEquals(0, (int) videos.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
    }
}
