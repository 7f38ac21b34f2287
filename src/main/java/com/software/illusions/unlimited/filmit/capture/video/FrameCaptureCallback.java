package com.software.illusions.unlimited.filmit.capture.video;

import android.hardware.camera2.CameraCaptureSession;

import com.software.illusions.unlimited.filmit.model.Camera;

/**
 * Capture callback state shared with the result handling in DispatchRunnable: the pending metering
 * id, the working copy of the image settings and the capture that owns the callback.
 */
public abstract class FrameCaptureCallback extends CameraCaptureSession.CaptureCallback {
    /**
     * Id of the pending metering request (a UUID followed by the metering type ordinal), or null
     * when no metering result is awaited.
     */
    public String cameraId;
    public Camera.ImageSettings imageSettings;
    public final VideoFrameCapture capture;

    public FrameCaptureCallback(VideoFrameCapture videoFrameCapture) {
        this.capture = videoFrameCapture;
    }
}
