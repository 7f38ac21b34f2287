package com.software.illusions.unlimited.filmit.codec.encoder.video;

import static org.junit.Assert.assertTrue;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.service.HostMediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class VideoEncoderTest {

    @Test
    public void pauseTimeIsSubtractedFromTimestampsAfterResume() throws Exception {
        VideoProductionFragment fragment = CaptureHost.launch(AppStart.launcherIntent());
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        VideoEncoder encoder = FilmItApp.getService().getVideoCaptureController().videoEncoder;
        CaptureHost.cameraFrames(fragment, 10);
        Thread.sleep(300);
        long before = encoder.adjustedPresentationTimeUs;
        long wallBefore = System.nanoTime() / 1000;

        fragment.additionalCaptureButton.performClick();
        CaptureHost.cameraFrames(fragment, 3);
        Thread.sleep(800);
        fragment.additionalCaptureButton.performClick();
        // Frames after the resume are dropped up to the key frame at frame 30.
        CaptureHost.cameraFrames(fragment, 20);
        assertTrue(AppStart.runUntil(() -> !FilmItApp.getSession().isCaptureResume()));
        Thread.sleep(300);
        long after = encoder.adjustedPresentationTimeUs;
        long wallAfter = System.nanoTime() / 1000;

        long pause = FilmItApp.getSession().getCapturePauseDuration();
        assertTrue("pause " + pause, pause >= 800_000);
        assertTrue((after - before) + " of " + (wallAfter - wallBefore), after - before <= wallAfter - wallBefore - 800_000);
        assertTrue(after > before);
    }
}
