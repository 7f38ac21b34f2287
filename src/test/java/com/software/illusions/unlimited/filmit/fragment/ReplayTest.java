package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.sender.MpegMuxer;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.service.HostMediaCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Instant replay (paid): allowed in the settings, the replay button plays the last seconds back over the live picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class ReplayTest {

    @After
    public void tearDown() {
        CaptureHost.tearDown();
    }

    /** Starts the paid app and turns the replay switch on in the settings screen. */
    private static VideoProductionFragment launchWithReplayAllowed() throws Exception {
        VideoProductionFragment main = CaptureHost.launch(AppStart.launcherIntent());
        StreamHost.pay(main);
        VideoProductionActivity activity = (VideoProductionActivity) main.getActivity();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        settings.replay.findViewById(R.id.sbi_switch_layout).performClick();
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> Screens.find(activity.getSupportFragmentManager(), SettingsFragment.class) == null));
        return main;
    }

    @Test
    public void replayButtonPlaysTheLastSecondsBackOverTheLivePicture() throws Exception {
        VideoProductionFragment main = launchWithReplayAllowed();

        main.captureButton.performClick();
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        CaptureHost.cameraFrames(main, 40);
        // The device reads the replay file (the store's next row after the recording) and plays it for 1 s.
        Uri recording = ((MpegMuxer) FilmItApp.getService().getVideoCaptureController().mediaMuxer).getVideoFileUri();
        Uri replayFile = ContentUris.withAppendedId(ContentUris.removeId(recording), ContentUris.parseId(recording) + 1);
        DataSource source = DataSource.toDataSource(replayFile.toString());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaPlayer.setMediaInfoProvider(any -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        assertEquals(View.VISIBLE, main.replayButton.getVisibility());
        main.replayButton.performClick();
        CameraFragment.PreviewRenderer renderer = main.previewRenderer;
        assertTrue(AppStart.runUntil(() -> {
            CaptureHost.cameraFrames(main, 1);
            return !renderer.extraOverlays.isEmpty();
        }));
        OverlayReplay replay = (OverlayReplay) renderer.extraOverlays.get(0);
        assertEquals(replayFile.toString(), replay.getVideoUri());
        assertEquals(0.5f, replay.getSpeed(), 0f);
        // Video only: the codec config, then the host's encoder's frames of 1000 bytes (an AAC frame is shorter).
        long size = CaptureHost.mediaStore.file(replayFile).length();
        int config = FilmItApp.getService().getVideoCaptureController().videoEncoder.codecInfoPacket.getDataSize();
        assertTrue("replay file of " + size + " bytes", size > config && (size - config) % 1000 == 0);

        // Played back, the replay leaves the picture and the session leaves replay mode.
        assertTrue(Screens.waitFor(() -> {
            CaptureHost.cameraFrames(main, 1);
            return !FilmItApp.getSession().isReplay();
        }));
        assertTrue(replay.isDeleted());
        StreamHost.stopCapture(main);
    }

    @Test
    public void recordingWithReplayAllowedStopsWhenTheReplayHoldsOneKeyFrameInterval() throws Exception {
        VideoProductionFragment main = launchWithReplayAllowed();
        // The 10 s replay over the longest key frame interval of 10 s keeps one interval.
        FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo().setKeyFrameIntervalN(10f);

        main.captureButton.performClick();
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        // The host's encoder gives key frames at frames 0, 1 and 30.
        CaptureHost.cameraFrames(main, 31);
        main.captureButton.performClick();
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
    }
}
