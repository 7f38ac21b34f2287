package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;

/**
 * Runs on the capture thread: turns the screen capture permission result into a MediaProjection
 * and mirrors the screen into surface through a virtual display. With internal audio requested,
 * the audio capture that CaptureStartTask left unstarted is started on the projection.
 */
public final class ScreenCaptureStartTask implements Runnable {
    public final VideoCaptureController controller;
    /**
     * Activity result code of the screen capture intent; -1 is RESULT_OK.
     */
    public final int resultCode;
    public final Intent data;
    public final int width;
    public final int height;
    public final int densityDpi;
    public final Surface surface;

    public ScreenCaptureStartTask(VideoCaptureController controller, int resultCode, Intent data, int width, int height, int densityDpi, Surface surface) {
        this.controller = controller;
        this.resultCode = resultCode;
        this.data = data;
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        this.surface = surface;
    }

    @Override
    public final void run() {
        VideoCaptureController controller = this.controller;
        try {
            MediaProjectionManager projectionManager = (MediaProjectionManager) controller.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                throw new IllegalStateException("Screen capture permission not granted: " + resultCode);
            }
            controller.mediaProjection = mediaProjection;
            // From API 34 a callback must be registered before createVirtualDisplay; step 1 of
            // CaptureStartTask unregisters it.
            if (Build.VERSION.SDK_INT >= 34) {
                mediaProjection.registerCallback(controller.frameBuffer, controller.workerHandler);
            }
            controller.virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", width, height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, controller.workerHandler);
            FirebaseCrashlytics.getInstance().log("Screen capture started " + width + "x" + height);
            if (controller.internalAudioCapture && controller.audioFrameCapture != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                controller.audioFrameCapture.start(mediaProjection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            controller.handleError(e);
        }
    }
}
