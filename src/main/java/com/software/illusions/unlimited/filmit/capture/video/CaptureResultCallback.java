/*
 * Passes completed capture results to FilmItApp.runAsync for a VideoFrameCapture. A result is
 * dispatched only when it is non-null, a listener is set, and at least one more condition holds:
 * the camera has no default image settings yet, the inherited cameraId is set, or the session
 * reports that camera setting changes should be handled. All other results are dropped.
 */
package com.software.illusions.unlimited.filmit.capture.video;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.Camera;

import unnamed.DispatchRunnable;

public final class CaptureResultCallback extends FrameCaptureCallback {

    public CaptureResultCallback(VideoFrameCapture videoFrameCapture) {
        super(videoFrameCapture);
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        if (totalCaptureResult != null) {
            VideoFrameCapture videoFrameCapture = this.capture;
            if (videoFrameCapture.listener != null
                    && (videoFrameCapture.camera.getDefaultImageSettings() == null || this.cameraId != null
                    || FilmItApp.getSession().shouldHandleCameraSettingsChange())) {
                FilmItApp.runAsync(new DispatchRunnable(this, captureRequest, totalCaptureResult, 13));
            }
        }
    }
}
