package unnamed;

import android.hardware.camera2.CameraDevice;

import com.software.illusions.unlimited.filmit.capture.video.CameraStateCallback;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;

/**
 * Main-thread report of a camera device event. Event 25 tells the capture listener that the device
 * closed; a released capture (no listener) is skipped.
 */
public final class CameraDeviceRunnable implements Runnable {
    public final int event;
    public final CameraStateCallback callback;
    public final CameraDevice cameraDevice;

    public CameraDeviceRunnable(int event, CameraStateCallback callback, CameraDevice cameraDevice) {
        this.event = event;
        this.callback = callback;
        this.cameraDevice = cameraDevice;
    }

    @Override
    public final void run() {
        // 25 is the only event; it reports the close.
        VideoFrameCapture.Listener listener = callback.capture.listener;
        if (listener != null) {
            listener.onCameraClosed(cameraDevice.getId());
        }
    }
}
