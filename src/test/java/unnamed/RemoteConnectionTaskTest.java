/*
 * Tests the remote controller screen against cameras built by hand on the loopback interface. The
 * first is a port with no listener, the second a server socket that writes a scripted packet
 * stream. A fake AVC decoder registered with ShadowMediaCodec records each input buffer, so the
 * test can see which payloads reach decoding. The controller fragment's connection state text is
 * where failures and the stream end are checked.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.fragment.MainScreenHost;
import com.software.illusions.unlimited.filmit.fragment.RemoteControllerFragment;
import com.software.illusions.unlimited.filmit.fragment.UiSteps;
import com.software.illusions.unlimited.filmit.model.RemoteCameraProtocol;
import com.software.illusions.unlimited.filmit.remotecam.RemoteControllerServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Installs the DeviceMediaCodec shadow from RemoteControllerServerTest for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteControllerServerTest.DeviceMediaCodec.class)
public class RemoteConnectionTaskTest {

    /**
     * Opens a controller from the remote camera row of the destinations screen and gives its
     * preview view a surface through MainScreenHost.
     */
    static RemoteControllerFragment openController(CaptureDestinationFragment destinations) {
        RemoteControllerServerTest.remoteCameraRow(destinations).cameraItemView.performClick();
        RemoteControllerFragment controller = UiSteps.shown(destinations, RemoteControllerFragment.class);
        MainScreenHost.giveSurface(controller.remoteCameraPreview);
        return controller;
    }

    static String state(RemoteControllerFragment controller) {
        return controller.connectionStateView.getText().toString();
    }

    @Test
    public void audioPacketsAreSkippedWithoutAKeyframeFlagAndFailuresAndStreamEndAreShown() throws Exception {
        // The decoder callback writes this list and the test's polling reads it, so the list is
        // synchronized.
        List<byte[]> decoded = Collections.synchronizedList(new ArrayList<>());
        // Each input buffer is copied into decoded and passed straight to the output. Both buffer
        // sizes are 1 << 16 = 65,536 bytes.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> {
                    byte[] bytes = new byte[in.remaining()];
                    in.get(bytes);
                    decoded.add(bytes);
                    out.put(bytes);
                }));
        CaptureDestinationFragment destinations = RemoteControllerServerTest.openDestinations(UiSteps.start());
        InetAddress loopback = InetAddress.getLoopbackAddress();

        // A camera that no longer listens: the failure is shown, and leaving the screen before any
        // video came ends the connection.
        RemoteControllerFragment controller = openController(destinations);
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket at once leaves that port with
        // no listener.
        try (ServerSocket gone = new ServerSocket(0, 1, loopback)) {
            closedPort = gone.getLocalPort();
        }
        controller.onRemoteCameraFound(loopback, closedPort);
        assertTrue(AppStart.runUntil(() -> state(controller).startsWith("Remote camera connection failed")));
        // Leaving the screen before any video arrived must leave the fragment without a connection
        // task.
        destinations.getChildFragmentManager().popBackStackImmediate();
        assertNull(controller.connectionTask);

        // A camera whose stream interleaves audio (no keyframe flag) with video and then ends.
        byte[] key = {0, 0, 0, 1, 101, 7};
        // A backlog of 1 is enough for the single controller connection.
        try (ServerSocket camera = new ServerSocket(0, 1, loopback)) {
            RemoteControllerFragment second = openController(destinations);
            second.onRemoteCameraFound(loopback, camera.getLocalPort());
            // accept() blocks until the connection started by onRemoteCameraFound arrives.
            try (Socket socket = camera.accept()) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // Audio codec info is the packet type, a long timestamp, a length and then that
                // many bytes.
                out.writeInt(RemoteCameraProtocol.AUDIO_CODEC_INFO_PACKET);
                out.writeLong(0);
                out.writeInt(2);
                out.write(new byte[]{18, 16});
                // Video packets carry a boolean keyframe flag between the timestamp and the
                // length.
                out.writeInt(RemoteCameraProtocol.VIDEO_CODEC_INFO_PACKET);
                out.writeLong(0);
                out.writeBoolean(false);
                out.writeInt(4);
                out.write(new byte[]{0, 0, 0, 1});
                // An audio packet has no flag, so a reader that expected one would misread every
                // field that follows.
                out.writeInt(RemoteCameraProtocol.AUDIO_PACKET);
                out.writeLong(20_000);
                out.writeInt(3);
                out.write(new byte[]{1, 2, 3});
                out.writeInt(RemoteCameraProtocol.VIDEO_PACKET);
                out.writeLong(40_000);
                out.writeBoolean(true);
                out.writeInt(key.length);
                out.write(key);
                // The end marker is the bare type, with no body.
                out.writeInt(RemoteCameraProtocol.STREAM_END_PACKET);
                out.flush();
                // Waits for both the disconnected state and one decoded buffer, since either may
                // come first.
                assertTrue(AppStart.runUntil(() -> state(second).equals("Remote camera disconnected") && decoded.size() == 1));
            }
        }
        // Only the video packet's bytes reached the decoder: neither codec info nor the audio
        // payload was fed in as input.
        assertEquals(1, decoded.size());
        assertArrayEquals(key, decoded.get(0));
    }
}
