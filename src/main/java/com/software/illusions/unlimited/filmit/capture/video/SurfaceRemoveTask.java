/*
 * Removes a surface from the capture's input list and closes the camera once the list is empty,
 * the reverse of SurfaceAddTask.
 */
package com.software.illusions.unlimited.filmit.capture.video;

import android.view.Surface;

public final class SurfaceRemoveTask implements Runnable {
    public final VideoFrameCapture capture;
    public final Surface surface;

    @Override
    public final void run() {
        VideoFrameCapture videoFrameCapture = this.capture;
        Surface surface = this.surface;
        if (videoFrameCapture.inputSurfaces.contains(surface)) {
            videoFrameCapture.inputSurfaces.remove(surface);
        }
        // This check runs whether or not a surface was removed, so removing an unknown surface
        // from an empty list still calls closeCamera.
        if (videoFrameCapture.inputSurfaces.isEmpty()) {
            videoFrameCapture.closeCamera();
        }
    }

    public SurfaceRemoveTask(VideoFrameCapture videoFrameCapture, Surface surface) {
        this.capture = videoFrameCapture;
        this.surface = surface;
    }
}
