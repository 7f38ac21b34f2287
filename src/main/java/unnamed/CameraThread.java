/*
 * The thread creates the output session and switcher before discovery starts, so that
 * onRemoteCameraFound can attach the first camera. It then idles until interrupted. Discovery
 * callbacks add slots under the lock on activity.cameraSlots, and the shutdown path releases slots
 * under that same lock. Each slot's camera is then run on the activity's executor.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.activity.MultiCameraActivity;
import com.software.illusions.unlimited.filmit.bonjour.ServiceDiscovery;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;
import com.software.illusions.unlimited.filmit.sender.StudioMuxer;

import java.net.InetAddress;

/**
 * Runs the multi-camera screen: starts the output session with its switcher, finds remote
 * cameras over NSD and gives each found camera the next free preview (up to one per preview
 * surface). The first camera is the one sent out. Interrupting the thread stops the search and
 * closes the cameras.
 */
public final class CameraThread extends Thread implements ServiceDiscovery.Listener, MediaMuxer.Listener {
    public static final String TAG = "CameraThread";

    public final MultiCameraActivity activity;
    public final ServiceDiscovery serviceDiscovery = new ServiceDiscovery();

    public CameraThread(MultiCameraActivity activity) {
        super(TAG);
        this.activity = activity;
    }

    @Override
    public void run() {
        MultiCameraActivity activity = this.activity;
        // The switcher is published on the activity before discovery starts, so that the first
        // found camera can be attached to it.
        CameraSwitcher switcher = new CameraSwitcher(new StudioMuxer(activity.captureConfig, this));
        activity.activeSwitcher = switcher;
        switcher.session.start();
        serviceDiscovery.start(this);
        try {
            // The thread only waits. An interrupt ends the sleep with InterruptedException, which
            // leads to the shutdown in finally.
            while (!isInterrupted()) {
                Thread.sleep(1000L);
            }
        } catch (InterruptedException e) {
            // stopping
        } finally {
            // Discovery is stopped before the slots are released, and the release holds the same
            // lock that onRemoteCameraFound holds while adding.
            serviceDiscovery.stop();
            synchronized (activity.cameraSlots) {
                for (Object slot : activity.cameraSlots) {
                    ((RemoteCameraSlot) slot).release();
                }
            }
        }
    }

    @Override
    public void onRemoteCameraFound(InetAddress host, int port) {
        MultiCameraActivity activity = this.activity;
        RemoteCameraSlot slot;
        synchronized (activity.cameraSlots) {
            // The slot count is the index of the next free surface. With two surfaces, a third
            // camera gets index 2 and is ignored.
            int index = activity.cameraSlots.size();
            if (isInterrupted() || index >= activity.surfaces.size()) {
                return;
            }
            // A second announcement of a host and port that already has a slot adds nothing.
            for (Object existing : activity.cameraSlots) {
                MultiCameraActivity.RemoteCamera camera = ((RemoteCameraSlot) existing).camera;
                if (camera != null && camera.hostAddress.equals(host) && camera.port == port) {
                    return;
                }
            }
            slot = new RemoteCameraSlot((Surface) activity.surfaces.get(index), activity.captureConfig.getVideo());
            slot.camera = new MultiCameraActivity.RemoteCamera(host, port, slot, slot);
            activity.cameraSlots.add(slot);
        }
        // The switcher is attached outside the lock. Only a switcher with no slot yet takes one,
        // so the first camera stays the output.
        CameraSwitcher switcher = activity.activeSwitcher;
        if (switcher != null && switcher.slot == null) {
            switcher.slot = slot;
            slot.switcher = switcher;
            // This makes the switcher drop this camera's packets until its first key frame or
            // codec info packet.
            switcher.slotChanged = true;
        }
        activity.executor.submit(slot.camera);
    }

    @Override
    public void onMediaMuxerError(MediaMuxer mediaMuxer, Exception error) {
        // Output errors are only logged, and capture continues.
        Log.w(TAG, "Output error", error);
    }

    @Override
    public void onSystemMessage(Bundle params) {
    }
}
