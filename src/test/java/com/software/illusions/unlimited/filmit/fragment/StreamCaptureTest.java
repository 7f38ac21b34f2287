package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.sender.RtmpMuxer;
import com.software.illusions.unlimited.filmit.service.CaptureHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Capture to a custom RTMP destination on the local nginx (stubs/nginx). */
@RunWith(RobolectricTestRunner.class)
public class StreamCaptureTest {

    @After
    public void removeEncoders() {
        MainScreenHost.tearDown();
        CaptureHost.removeEncoders();
    }

    @Test
    public void captureToLocalServerPublishesUnderTheKey() throws Exception {
        String key = "k" + System.nanoTime();
        File recorded = new File("/tmp/filmit-rtmp/record/" + key + ".flv");
        CaptureHost.addEncoders();
        VideoProductionFragment main = StreamHost.startPaid();
        CaptureDestinationFragment list = StreamHost.openDestinations(main);
        CrStreamingSettingsFragment settings = StreamHost.openAdd(list);
        settings.nameEdit.setText("Local");
        settings.urlEdit.setText("rtmp://127.0.0.1:1935/live");
        settings.streamNameEdit.setText(key);
        StreamHost.clickMenu(settings, R.id.action_done);

        assertTrue(AppStart.runUntil(() -> recorded.exists()));
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        RtmpMuxer muxer = (RtmpMuxer) FilmItApp.getService().getVideoCaptureController().mediaMuxer;
        assertTrue(muxer.libMuxer.isConnected());
        StreamHost.stopCapture(main);
        assertFalse(muxer.libMuxer.isConnected());
    }
}
