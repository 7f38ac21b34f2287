package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.sender.RtmpMuxer;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.service.HostMediaCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Capture to a custom RTMP destination on the local nginx (stubs/nginx). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaCodec.class)
public class StreamCaptureTest {

    @After
    public void removeEncoders() {
        MainScreenHost.tearDown();
        CaptureHost.removeEncoders();
    }

    /** The recorded FLV's tags as "video <codec id> <AVC packet type>" or "audio <sound format> <AAC packet type>". */
    static Set<String> tags(File flv) {
        byte[] data;
        try {
            data = Files.readAllBytes(flv.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Set<String> tags = new HashSet<>();
        // After the 9-byte header and the first previous-tag size: type, 3-byte size, 7 bytes, data, 4-byte size.
        for (int at = 13; at + 11 <= data.length; ) {
            int size = (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
            if (size >= 2 && at + 11 + size <= data.length && (data[at] == 8 || data[at] == 9)) {
                int flags = data[at + 11] & 0xff;
                tags.add(data[at] == 9 ? "video " + (flags & 0x0f) + " " + data[at + 12] : "audio " + (flags >> 4) + " " + data[at + 12]);
            }
            at += 11 + size + 4;
        }
        return tags;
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
        CaptureHost.cameraFrames(main, 40);
        assertTrue(AppStart.runUntil(() -> muxer.firstVideoSent && muxer.firstAudioSent));
        StreamHost.stopCapture(main);
        assertFalse(muxer.libMuxer.isConnected());
        // The server may write the record out only once the stream is closed.
        // Sequence headers (packet type 0), then frames (1): H.264 (codec id 7) and AAC (sound format 10).
        boolean recordedAll = AppStart.runUntil(
                () -> tags(recorded).containsAll(List.of("video 7 0", "video 7 1", "audio 10 0", "audio 10 1")));
        assertTrue(String.valueOf(tags(recorded)), recordedAll);
    }
}
