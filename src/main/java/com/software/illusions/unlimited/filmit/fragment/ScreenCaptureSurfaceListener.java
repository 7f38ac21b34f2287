/*
 * Switches the app from camera preview to screen recording once a target surface is ready. It acts
 * only while screen capture mode is on. It stops the camera preview, detaches the UI from the
 * service and starts screen capture into the surface at the configured resolution. Then, if an
 * activity is attached, it moves the task to the background.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

public final class ScreenCaptureSurfaceListener implements CameraFragment.ScreenCaptureListener {

    public final VideoProductionFragment fragment;
    /**
     * Only densityDpi is read, to give screen capture its density.
     */
    public final DisplayMetrics displayMetrics;
    /**
     * Passed unchanged to startScreenCapture.
     */
    public final Intent projectionIntent;


    public ScreenCaptureSurfaceListener(VideoProductionFragment fragment, DisplayMetrics displayMetrics,
            Intent projectionIntent) {
        this.fragment = fragment;
        this.displayMetrics = displayMetrics;
        this.projectionIntent = projectionIntent;
    }


    @Override
    public void onSurfaceReady(Surface surface) {
        VideoProductionFragment fragment = this.fragment;
        if (VideoProductionFragment.isScreenCaptureMode()) {
            // switch from the camera preview to screen capture
            CaptureConfig.Resolution resolution = fragment.captureConfig.getVideo().getResolution();
            VideoCaptureController controller = FilmItApp.getService().getVideoCaptureController();
            // The camera preview is stopped and the UI detached before screen capture starts into
            // the surface.
            controller.stopPreview();
            FilmItApp.getService().detachUi(fragment.previewRenderer.getPreviewSurface(),
                    fragment.getUiState(), fragment.cameraReady || fragment.captureRunning,
                    false);
            int densityDpi = displayMetrics.densityDpi;
            // Passed as -1 rather than a rotation read from the display.
            int screenRotation = -1;

            controller.startScreenCapture(surface, densityDpi, screenRotation,
                    projectionIntent,
                    resolution.getWidth(), resolution.getHeight());

            // move application to background
            if (fragment.hasActivity()) {
                fragment.getAttachedActivity().moveTaskToBack(true);
            }
        }
    }
}
