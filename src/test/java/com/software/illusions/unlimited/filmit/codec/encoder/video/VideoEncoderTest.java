/*
 * Checks that pausing a capture removes the paused time from the saved video's timestamps.
 * CaptureHost launches the app with HostMediaCodec shadowing the codec and feeds camera frames.
 * The test compares the encoder's adjusted timestamp with the pause start recorded in the session,
 * then stops the capture and reads the result from CaptureHost's media store.
 */
package com.software.illusions.unlimited.filmit.codec.encoder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.service.HostMediaCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class VideoEncoderTest {

    @After
    public void tearDown() {
        // Undoes CaptureHost's setup after every test, whether the test passed or not.
        CaptureHost.tearDown();
    }

    @Test
    public void pauseButtonLeavesThePauseOutOfTheTimestampsOfTheSavedVideo() throws Exception {
        VideoProductionFragment fragment = CaptureHost.launch(AppStart.launcherIntent());
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(() -> VideoProductionFragment.isCaptureRunning() && fragment.additionalCaptureButton.isShown()));
        VideoEncoder encoder = FilmItApp.getService().getVideoCaptureController().videoEncoder;
        FilmItApp.Session session = FilmItApp.getSession();
        CaptureHost.cameraFrames(fragment, 10);

        fragment.additionalCaptureButton.performClick();
        CaptureHost.cameraFrames(fragment, 3);
        // The encoder drops the frames and marks when the pause began.
        assertTrue(AppStart.runUntil(() -> session.getCapturePauseTime() > 0));
        long pausedAt = session.getCapturePauseTime();
        // Snapshot of the last adjusted timestamp, so the wait below can detect the first frame
        // written after the resume.
        long before = encoder.adjustedPresentationTimeUs;
        // One real second of pause, which must show up as at least 1_000_000 microseconds of pause
        // duration.
        Thread.sleep(1000);
        fragment.additionalCaptureButton.performClick();
        // Frames after the resume are dropped up to the key frame at frame 30.
        CaptureHost.cameraFrames(fragment, 18);
        assertTrue(AppStart.runUntil(() -> encoder.adjustedPresentationTimeUs != before));

        // The key frame, drawn a second after the pause began, is placed where the pause began.
        assertTrue(session.getCapturePauseDuration() >= 1_000_000);
        // With the pause subtracted, a frame drawn later than the pause start still gets a
        // timestamp no later than it.
        assertTrue(encoder.adjustedPresentationTimeUs + " after " + pausedAt, encoder.adjustedPresentationTimeUs <= pausedAt);
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
        ContentValues video = CaptureHost.mediaStore.rows("video").get(0);
        // IS_PENDING 0 means the row was published once the encoder finished.
        assertEquals(0, (int) video.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(new File(CaptureHost.mediaStore.dir, video.getAsString(MediaStore.MediaColumns._ID)).length() > 0);
    }
}
