/*
 * Posted to the main handler after a disconnect. If any input surfaces are still registered, it
 * posts a camera event to the release handler with a 3000 ms delay; with an empty list it does
 * nothing.
 */
package com.software.illusions.unlimited.filmit.capture.video;

import unnamed.CameraEventRunnable;

public final class PreviewRetryTask implements Runnable {
    public final CameraStateCallback callback;

    @Override
    public final void run() {
        CameraStateCallback cameraStateCallback = this.callback;
        VideoFrameCapture videoFrameCapture = cameraStateCallback.capture;
        if (!videoFrameCapture.inputSurfaces.isEmpty()) {
            videoFrameCapture.releaseHandler.postDelayed(new CameraEventRunnable(cameraStateCallback, 21), 3000L);
        }
    }

    public PreviewRetryTask(CameraStateCallback cameraStateCallback) {
        this.callback = cameraStateCallback;
    }
}
