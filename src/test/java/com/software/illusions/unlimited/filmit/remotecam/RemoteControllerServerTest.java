/*
 * Plays both phones of the remote camera in one Robolectric process. The controller screen is
 * opened from a paid user's destinations list. The remote camera switch saves the setting and
 * makes the session's RemoteControllerServer publish itself over NSD. The test then acts as the
 * network, handing the published service to the shadow NsdManager's discovery and resolve
 * listeners with a loopback host. Packets given to a VideoEncoder must reach the controller's
 * decoder in order, switching off must release and unpublish the server, and a second test checks
 * that a saved on setting publishes again after a restart.
 */
package com.software.illusions.unlimited.filmit.remotecam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.bonjour.ServicePublisher;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.fragment.MainScreenHost;
import com.software.illusions.unlimited.filmit.fragment.RemoteControllerFragment;
import com.software.illusions.unlimited.filmit.fragment.UiSteps;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.RemoteCameraViewHolder;

/**
 * DeviceMediaCodec replaces the shadow of every MediaCodec made in this class's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteControllerServerTest.DeviceMediaCodec.class)
public class RemoteControllerServerTest {

    /**
     * As on a device, a callback set after configure (as the app's codecs do) still runs the codec
     * asynchronously; Robolectric's codec decides that at configure only.
     */
    @Implements(MediaCodec.class)
    public static class DeviceMediaCodec extends ShadowMediaCodec {
        @Implementation
        @Override
        protected void native_setCallback(MediaCodec.Callback callback) {
            super.native_setCallback(callback);
            // isAsync is a private field of ShadowMediaCodec, set by reflection; a null callback
            // sets it back to false.
            ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
        }
    }

    /** The destinations screen, opened as a paid user does: a long press on the account button. */
    public static CaptureDestinationFragment openDestinations(VideoProductionFragment main) throws Exception {
        // A purchase is handed to onPurchasesUpdated with an OK result, as billing would report
        // it, before the long press.
        Purchase purchase = new Purchase("{\"productId\":\"pro_forever\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "s");
        ((BillingActivity) main.getAttachedActivity()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        main.getView().findViewById(R.id.account_button).performLongClick();
        return UiSteps.shown(main, CaptureDestinationFragment.class);
    }

    /**
     * Only the rows laid out as children of the list are searched; if none is a
     * RemoteCameraViewHolder, the test fails.
     */
    public static RemoteCameraViewHolder remoteCameraRow(CaptureDestinationFragment destinations) {
        RecyclerView list = destinations.getView().findViewById(R.id.destinations_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof RemoteCameraViewHolder) return (RemoteCameraViewHolder) holder;
        }
        throw new AssertionError("no remote camera row");
    }

    static MediaCodec.BufferInfo info(long pts, int flags, int size) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset is 0, and size covers the whole buffer passed with it.
        info.set(0, size, pts, flags);
        return info;
    }

    static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        // A duplicate is read, so the caller's buffer keeps its position.
        buffer.duplicate().get(bytes);
        return bytes;
    }

    @Test
    public void controllerFoundByNsdDecodesTheCameraStreamInOrderUntilTheServerIsReleased() throws Exception {
        // The codecs of the host: the encoder passes bytes on, the decoder records what it is fed.
        List<byte[]> decoded = Collections.synchronizedList(new ArrayList<>());
        // Input and output buffers hold 1 << 16 = 65536 bytes; the encoder copies each input
        // buffer unchanged to its output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> out.put(in)));
        // The list is synchronized because codec processing fills it while the test polls its
        // size.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> {
                    byte[] bytes = new byte[in.remaining()];
                    in.get(bytes);
                    decoded.add(bytes);
                    out.put(bytes);
                }));
        VideoProductionFragment main = UiSteps.start();
        CaptureDestinationFragment destinations = openDestinations(main);
        RemoteCameraViewHolder row = remoteCameraRow(destinations);

        // Controller side: its row opens the controller screen, which looks for the camera by NSD.
        row.cameraItemView.performClick();
        RemoteControllerFragment controller = UiSteps.shown(destinations, RemoteControllerFragment.class);
        // The controller preview gets a surface before any stream arrives.
        MainScreenHost.giveSurface(controller.remoteCameraPreview);

        // Camera side (the other phone): the switch saves the setting and publishes the server.
        row.remoteCameraSwitch.findViewById(R.id.sbi_switch_layout).performClick();
        assertTrue(FilmItApp.getSettings().getUiSettings().isRemoteCamera());
        assertEquals(View.GONE, row.cameraItemView.getVisibility());
        RemoteControllerServer server = FilmItApp.getSession().getRemoteCamera();
        // The publisher appears after the switch click returns, so runUntil polls for it while
        // holding the server's lock.
        assertTrue(AppStart.runUntil(() -> {
            synchronized (server) {
                return server.servicePublisher != null;
            }
        }));
        NsdManager nsd = FilmItApp.getInstance().getSystemService(NsdManager.class);
        ShadowNsdManager shadowNsd = shadowOf(nsd);
        NsdManager.RegistrationListener registration = server.servicePublisher.registrationListener;
        NsdServiceInfo published = shadowNsd.getRegisteredServiceInfo(registration);
        assertEquals(ServicePublisher.SERVICE_NAME, published.getServiceName());
        // The service is published on the server socket's own port.
        assertEquals(server.serverSocket.getLocalPort(), published.getPort());

        // The network's part: the service is found and resolves to this machine.
        shadowNsd.getDiscoveryListeners(ServicePublisher.SERVICE_TYPE).get(0).onServiceFound(published);
        // The host is set before resolving, so the controller connects to this machine, where the
        // server socket listens.
        published.setHost(InetAddress.getLoopbackAddress());
        shadowNsd.getResolveListeners(published).get(0).onServiceResolved(published);
        assertTrue(AppStart.runUntil(server::isRemoteControllerConnected));

        // The camera's encoder copies its codec info and frames to the connected controller.
        VideoEncoder encoder = new VideoEncoder(FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo(), null);
        encoder.init();
        // Three packets, flagged as codec config, key frame and plain frame; only their bytes are
        // compared.
        byte[] csd = {0, 0, 0, 1, 103, 66};
        byte[] key = {0, 0, 0, 1, 101, 1, 2, 3};
        byte[] delta = {0, 0, 0, 1, 65, 9};
        // Presentation times go 0, 40_000 and 80_000 microseconds.
        encoder.onPacketProcessed(ByteBuffer.wrap(csd), info(0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, csd.length));
        encoder.onPacketProcessed(ByteBuffer.wrap(key), info(40_000, MediaCodec.BUFFER_FLAG_KEY_FRAME, key.length));
        encoder.onPacketProcessed(ByteBuffer.wrap(delta), info(80_000, 0, delta.length));

        // Only two buffers reach the decoder; the codec config packet arrives as csd-0 in the
        // decoder's format instead.
        assertTrue(AppStart.runUntil(() -> decoded.size() == 2));
        assertArrayEquals(csd, bytes(controller.videoDecoder.getMediaFormat().getByteBuffer("csd-0")));
        assertArrayEquals(key, decoded.get(0));
        assertArrayEquals(delta, decoded.get(1));

        // Switching the camera off releases the server: the controller is gone and NSD unpublished.
        row.remoteCameraSwitch.findViewById(R.id.sbi_switch_layout).performClick();
        assertFalse(FilmItApp.getSettings().getUiSettings().isRemoteCamera());
        assertNull(FilmItApp.getSession().getRemoteCamera());
        assertFalse(server.isRemoteControllerConnected());
        assertNull(shadowNsd.getRegisteredServiceInfo(registration));
        encoder.release();
    }

    @Test
    public void remoteCameraSavedOnIsPublishedWhenTheAppStartsAgain() throws Exception {
        VideoProductionFragment main = UiSteps.start();
        remoteCameraRow(openDestinations(main)).remoteCameraSwitch.findViewById(R.id.sbi_switch_layout).performClick();

        // Restart: the process ends with its server, and the settings are loaded again.
        main.getActivity().finish();
        // The server is released and removed from the session, and the settings fields are nulled,
        // so the relaunch below can only get a server by reading the saved setting.
        FilmItApp.getSession().getRemoteCamera().release();
        FilmItApp.getSession().setRemoteCamera(null);
        FilmItApp.getInstance().settingsController = null;
        FilmItApp.getInstance().settings = null;
        // Launching through the launcher intent is the app start that must publish the server
        // again.
        Robolectric.buildActivity(VideoProductionActivity.class, AppStart.launcherIntent()).setup();
        RemoteControllerServer server = FilmItApp.getSession().getRemoteCamera();
        assertNotNull(server);
        assertTrue(AppStart.runUntil(() -> {
            synchronized (server) {
                return server.servicePublisher != null;
            }
        }));
        // The server is released so that it does not outlive the test.
        server.release();
    }
}
