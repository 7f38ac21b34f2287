/*
 * Starts the main screen, turns the remote camera setting on and connects a plain loopback socket
 * as a controller. It then checks that a REMOTE_CAMERA capture writes through a RemoteCameraMuxer
 * holding the socket the server accepted. Storage is faked with ShadowStatFs so that free space
 * sits just above the video's minimum. A second click on the capture button stops the capture, and
 * MainScreenHost.tearDown runs after the test.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.fragment.MainScreenHost;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.remotecam.RemoteControllerServer;
import com.software.illusions.unlimited.filmit.sender.RemoteCameraMuxer;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetAddress;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class CaptureStartTaskTest {

    @After
    public void tearDown() {
        MainScreenHost.tearDown();
    }

    @Test
    public void aRemoteCameraCaptureWritesToTheConnectedControllersSocket() throws Exception {
        VideoProductionFragment main = MainScreenHost.start();
        // Waits for the camera to be ready before the setting changes.
        assertTrue(AppStart.runUntil(() -> main.cameraReady));
        FilmItApp.getSettings().getUiSettings().setRemoteCamera(true);
        // The session is asked directly to apply the new setting before the server is fetched.
        FilmItApp.getSession().handleRemoteCameraState();
        RemoteControllerServer server = FilmItApp.getSession().getRemoteCamera();
        assertTrue(AppStart.runUntil(() -> {
            // The field is read while holding the server's monitor.
            synchronized (server) {
                return server.serverSocket != null;
            }
        }));
        // The socket closes at the end of this block, before server.release().
        try (Socket controller = new Socket(InetAddress.getLoopbackAddress(), server.serverSocket.getLocalPort())) {
            assertTrue(AppStart.runUntil(server::isRemoteControllerConnected));
            CaptureConfig config = FilmItApp.getSettings().getUiStreaming().getCaptureConfig();
            config.setType(CaptureConfig.Type.REMOTE_CAMERA);
            // The block count covers the minimum free space plus one block. The total is twice
            // that, and free and available both equal it.
            int blocks = (int) (config.getVideo().getMinFreeSpace() / ShadowStatFs.BLOCK_SIZE) + 1;
            ShadowStatFs.registerStats(DeviceUtils.getStorageDirectory(), blocks * 2, blocks, blocks);
            main.captureButton.performClick();
            VideoCaptureController capture = FilmItApp.getService().getVideoCaptureController();
            assertTrue(AppStart.runUntil(() -> capture.mediaMuxer instanceof RemoteCameraMuxer));
            // assertSame: the muxer holds the very socket object the server accepted, not another
            // connection.
            assertSame(server.getRemoteController().getClientSocket(), ((RemoteCameraMuxer) capture.mediaMuxer).socket);
            main.captureButton.performClick();
            // The stop is awaited through the static capture flag.
            assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
        }
        server.release();
    }
}
