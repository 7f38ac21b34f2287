/*
 * Runs the app's capture paths end to end on a Robolectric device set up by the capture host:
 * recording from the capture button, mirroring the screen, taking a photo, answering another app's
 * video capture request, starting from the widget and from the launcher shortcut, and a failing
 * microphone. Most tests launch the app, feed camera frames through the preview into the encoder,
 * stop, and then check the rows and files the in-memory media store received. The tear-down stops
 * the service and clears the shadows after each test.
 */
package com.software.illusions.unlimited.filmit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.MediaStore;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.CaptureAppWidget;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.xmlpull.v1.XmlPullParser;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class VideoCaptureServiceTest {

    @After
    public void tearDown() {
        CaptureHost.tearDown();
    }

    /**
     * Forty frames of 1000 bytes each are what make a saved file larger than the 20 kB the tests
     * require; the second click stops capture.
     */
    static void record(VideoProductionFragment fragment) {
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        CaptureHost.cameraFrames(fragment, 40);
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
    }

    @Test
    public void recordsVideoFromCaptureButtonIntoTheLibrary() {
        VideoProductionFragment fragment = CaptureHost.launch(AppStart.launcherIntent());
        // The first click starts the capture that record() then waits for and stops.
        fragment.captureButton.performClick();
        record(fragment);

        List<ContentValues> videos = CaptureHost.mediaStore.rows("video");
        assertEquals(1, videos.size());
        ContentValues video = videos.get(0);
        // A single file has no numeric suffix before the extension.
        assertTrue(video.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("DCIM/#FilmIt/", video.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING 0 means the row was published after the file was written.
        assertEquals(0, (int) video.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(new java.io.File(CaptureHost.mediaStore.dir, video.getAsString(MediaStore.MediaColumns._ID)).length() > 20_000);
    }

    @Test
    public void recordsTheScreenIntoTheLibrary() {
        AppStart.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        AppStart.addCamera("2", CameraCharacteristics.LENS_FACING_BACK);
        VideoProductionFragment fragment = CaptureHost.launch(AppStart.launcherIntent());
        fragment.flipButton.performClick();
        // The last entry in the selector leads to the system's screen capture consent, which the
        // test reads as the next activity started for a result.
        fragment.cameraSelectorLayout.getChildAt(fragment.cameras.size() - 1).performClick();
        ShadowActivity activity = Shadows.shadowOf(fragment.getActivity());
        ShadowActivity.IntentForResult consent = activity.getNextStartedActivityForResult();
        // Granting consent hands back a projection token, which lets the controller start
        // mirroring.
        activity.receiveResult(consent.intent, Activity.RESULT_OK, CaptureHost.screenCaptureConsent());
        VideoCaptureController controller = CaptureHost.service.getVideoCaptureController();
        assertTrue(AppStart.runUntil(() -> controller.isScreenCaptureActive()));
        // The virtual display draws into the preview's screen surface, and cameraFrames then draws
        // from that surface into the encoder.
        assertEquals(fragment.previewRenderer.screenSurface, controller.virtualDisplay.getSurface());
        // A service that holds a media projection has to run in the foreground with that type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, CaptureHost.service.getForegroundServiceType());
        assertTrue(activity.isTaskMovedToBack());
        record(fragment);

        assertEquals(1, CaptureHost.mediaStore.rows("video").size());
        // Screen mirroring ends by itself once the recording stops.
        assertTrue(AppStart.runUntil(() -> !controller.isScreenCaptureActive()));
    }

    @Test
    public void takesPhotoIntoTheLibrary() {
        VideoProductionFragment fragment = CaptureHost.launch(AppStart.launcherIntent());
        // With enhancement on, the photo is drawn by the preview renderer's enhance program, which
        // the test checks below.
        FilmItApp.getSettings().getUiSettings().setEnhancePhoto(true);
        fragment.photoButton.performClick();
        // The image row exists before any frame is delivered; the photo is filled in from the
        // frames sent next.
        assertTrue(AppStart.runUntil(() -> !CaptureHost.mediaStore.rows("images").isEmpty()));
        CaptureHost.cameraFrames(fragment, 2);
        assertTrue(AppStart.runUntil(() -> fragment.photoButton.getPhotoUri() != null));
        assertTrue("the enhance-photo setting draws the photo", fragment.previewRenderer.enhancedPhotoProgram != null);

        ContentValues image = CaptureHost.mediaStore.rows("images").get(0);
        assertTrue(image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals("image/jpeg", image.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(new java.io.File(CaptureHost.mediaStore.dir, image.getAsString(MediaStore.MediaColumns._ID)).length() > 0);
    }

    @Test
    public void videoCaptureForAnotherAppReturnsItsUri() {
        // The devices are set up without launching, so the caller's output row can be made before
        // the activity starts.
        CaptureHost.setUpDevices(4_000_000_000L);
        // An empty row under the video collection gives a URI with an id, as a calling app would
        // pass in EXTRA_OUTPUT.
        Uri output = CaptureHost.mediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(MediaStore.EXTRA_OUTPUT, output);
        VideoProductionFragment fragment = CaptureHost.start(intent);
        fragment.captureButton.performClick();
        record(fragment);

        Activity activity = fragment.getActivity();
        // After recording, the activity finishes on its own and hands the caller's URI back with
        // RESULT_OK.
        assertTrue(AppStart.runUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(output, Shadows.shadowOf(activity).getResultIntent().getData());
        assertTrue(CaptureHost.mediaStore.file(output).length() > 20_000);
        // The video goes into the caller's row, and no second row is created.
        assertEquals(1, CaptureHost.mediaStore.rows("video").size());
    }

    @Test
    public void widgetButtonStartsCapture() {
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(CaptureAppWidget.class, R.layout.capture_app_widget);
        // Clicking the widget's button starts an activity, and that intent is what launches the
        // app below.
        widgets.getViewFor(widgetId).findViewById(R.id.start_capture).performClick();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureAppWidget.APPWIDGET_BUTTON_CLICK, intent.getAction());

        VideoProductionFragment fragment = CaptureHost.launch(intent);
        // No capture click comes first: the widget's intent starts the capture by itself.
        record(fragment);
        assertEquals(1, CaptureHost.mediaStore.rows("video").size());
    }

    @Test
    public void recordShortcutStartsCapture() throws Exception {
        // The launcher reads the shortcut from the launcher activity's meta-data and starts its
        // intent in a new, cleared task.
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo launcher = app.getPackageManager().getActivityInfo(AppStart.launcherIntent().getComponent(), PackageManager.GET_META_DATA);
        // The meta-data entry holds the resource id of the shortcuts XML.
        XmlResourceParser shortcuts = app.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        // Advances the parser until it stands on the first intent tag, which parseIntent then
        // reads.
        while (shortcuts.next() != XmlPullParser.START_TAG || !"intent".equals(shortcuts.getName())) {
        }
        Intent intent = Intent.parseIntent(app.getResources(), shortcuts, shortcuts)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        VideoProductionFragment fragment = CaptureHost.launch(intent);
        record(fragment);
        assertEquals(1, CaptureHost.mediaStore.rows("video").size());
    }

    @Test
    public void microphoneReadErrorStopsTheRecording() {
        VideoProductionFragment fragment = CaptureHost.launch(AppStart.launcherIntent());
        // The microphone fails every read, as a dead audio server makes it.
        AtomicInteger reads = new AtomicInteger();
        // Replaces the silent source that the host installed, so every direct-buffer read fails.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                reads.incrementAndGet();
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        fragment.captureButton.performClick();
        // Waits until the audio path has actually hit the failing read.
        assertTrue(AppStart.runUntil(() -> reads.get() > 0));
        // The capture has to end with no second click, because of the read error alone.
        assertTrue("recording goes on without sound", AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
    }
}
