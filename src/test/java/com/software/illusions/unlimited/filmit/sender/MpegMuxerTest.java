/*
 * Checks that a recording splits into numbered MP4 files once a size limit is passed, on a
 * Robolectric device whose encoders come from HostMediaCodec and whose media library comes from
 * the capture host's in-memory store. The test starts a capture, lowers MpegMuxer's static
 * file-size limit while recording, feeds camera frames, stops, and then reads the saved video
 * rows.
 */
package com.software.illusions.unlimited.filmit.sender;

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
import java.util.List;

/**
 * The shadow replaces MediaCodec, so the AVC encoder's surface takes the frames the test draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class MpegMuxerTest {

    @After
    public void tearDown() {
        // Stops the service and removes the codecs and microphone source that Robolectric would
        // otherwise keep for the next test.
        CaptureHost.tearDown();
    }

    @Test
    public void splitsAtTheFirstKeyFramePastTheSizeLimitIntoNumberedFiles() {
        VideoProductionFragment fragment = CaptureHost.launch(AppStart.launcherIntent());
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        // The controller's muxer is read directly so the test can watch its frame count and file
        // index.
        MpegMuxer muxer = (MpegMuxer) FilmItApp.getService().getVideoCaptureController().mediaMuxer;
        // Key frames come at frames 0 (the codec config), 1, 30 and 31, and the muxer writes a
        // frame once the next one is queued: once frame 1 is written, a limit of 20 kB splits at
        // frame 30 only.
        CaptureHost.cameraFrames(fragment, 3);
        // The limit is lowered only after a video frame has been written, so the first file is
        // already open when it takes effect.
        assertTrue(AppStart.runUntil(() -> muxer.videoFramesCount > 0));
        MpegMuxer.maxFileSize = 20_000;
        CaptureHost.cameraFrames(fragment, 29);
        // Waits until the second file has received a video frame, so the split has really happened
        // before stopping.
        assertTrue(AppStart.runUntil(() -> muxer.fileIndex == 2 && muxer.videoFramesCount > 0));
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));

        // Rows come back in insertion order, so index 0 is the first file.
        List<ContentValues> videos = CaptureHost.mediaStore.rows("video");
        assertEquals(2, videos.size());
        String first = videos.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(first, first.matches("VID_\\d{8}_\\d{6}_1\\.mp4"));
        // Both parts share the timestamp and differ only in the numeric suffix.
        assertEquals(first.replace("_1.mp4", "_2.mp4"), videos.get(1).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        for (ContentValues video : videos) {
            assertEquals(0, (int) video.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
            // Each drawn frame is 1000 bytes, so at least 1000 bytes means each part holds at
            // least one encoded frame.
            assertTrue(new File(CaptureHost.mediaStore.dir, video.getAsString(MediaStore.MediaColumns._ID)).length() >= 1_000);
        }
    }
}
