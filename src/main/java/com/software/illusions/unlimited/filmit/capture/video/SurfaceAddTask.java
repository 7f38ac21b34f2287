/*
 * Adds a surface to the capture's input list, skipping duplicates, and opens the given camera when
 * the list was empty before the add. A surface added while the camera is already open joins the
 * list only; it becomes a target the next time onOpened builds a request and session.
 */
package com.software.illusions.unlimited.filmit.capture.video;

import android.view.Surface;

import com.software.illusions.unlimited.filmit.model.Camera;

public final class SurfaceAddTask implements Runnable {
    public final VideoFrameCapture capture;
    public final Camera camera;
    public final Surface surface;

    @Override
    public final void run() {
        VideoFrameCapture videoFrameCapture = this.capture;
        Surface surface = this.surface;
        Camera camera = this.camera;
        // Emptiness is sampled before the add. For example, [] plus A opens the camera, while [A]
        // plus B only appends B.
        boolean isEmpty = videoFrameCapture.inputSurfaces.isEmpty();
        if (!videoFrameCapture.inputSurfaces.contains(surface)) {
            videoFrameCapture.inputSurfaces.add(surface);
        }
        // The camera is opened only when the first surface arrives
        if (isEmpty) {
            videoFrameCapture.openCamera(camera);
        }
    }

    public SurfaceAddTask(VideoFrameCapture videoFrameCapture, Surface surface, Camera camera) {
        this.capture = videoFrameCapture;
        this.surface = surface;
        this.camera = camera;
    }
}
