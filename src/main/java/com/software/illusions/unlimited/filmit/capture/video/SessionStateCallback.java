/*
 * Handles the outcome of creating a capture session for VideoFrameCapture. A successful
 * configuration stores the session, applies session setup, starts the repeating request on the
 * camera handler, resets the open and retry flags, and notifies waiters and the main handler. A
 * failed configuration in normal mode logs diagnostics and retries once by closing and reopening
 * the camera in simplified mode. A failure in simplified mode is only logged and recorded.
 */
package com.software.illusions.unlimited.filmit.capture.video;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import unnamed.CameraEventRunnable;
import unnamed.CameraLog;

public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final VideoFrameCapture capture;

    public SessionStateCallback(VideoFrameCapture videoFrameCapture) {
        this.capture = videoFrameCapture;
    }

    /**
     * Waiters are notified and isOpening is cleared before the branch, so both the retry path and
     * the final-failure path leave the capture not opening.
     */
    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        VideoFrameCapture videoFrameCapture = this.capture;
        VideoFrameCapture.notifyWaiters(videoFrameCapture);
        FirebaseCrashlytics.getInstance().log("===onConfigureFailed " + videoFrameCapture.simplifiedStart + "===");
        videoFrameCapture.isOpening = false;
        // Simplified mode has no further fallback: the diagnostics are recorded and the camera is
        // neither closed nor reopened here.
        if (videoFrameCapture.simplifiedStart) {
            FirebaseCrashlytics.getInstance().log("simplifiedStart");
            FirebaseCrashlytics.getInstance().log("camera id " + videoFrameCapture.camera.getId());
            FirebaseCrashlytics.getInstance().log("resolution " + videoFrameCapture.camera.getResolution());
            FirebaseCrashlytics.getInstance().log("inputSurfaces.size() " + videoFrameCapture.inputSurfaces.size());
            FirebaseCrashlytics.getInstance().log("no open gl params " + FilmItApp.getSession().isNoOpenGlParams());
            FirebaseCrashlytics.getInstance().recordException(new Exception("Camera onConfigureFailed error:surfaces " + videoFrameCapture.inputSurfaces.size()));
            return;
        }
        DebugUtils.logsFromLogcatToFirebase();
        FirebaseCrashlytics.getInstance().log("no simplifiedStart yet");
        FirebaseCrashlytics.getInstance().log("camera id " + videoFrameCapture.camera.getId());
        FirebaseCrashlytics.getInstance().log("resolution " + videoFrameCapture.camera.getResolution());
        FirebaseCrashlytics.getInstance().log("inputSurfaces.size() " + videoFrameCapture.inputSurfaces.size());
        FirebaseCrashlytics.getInstance().log("no open gl params " + FilmItApp.getSession().isNoOpenGlParams());
        // Retry once with a simplified session
        videoFrameCapture.simplifiedStart = true;
        // The camera is reopened with the same model. Because simplifiedStart is now set,
        // CameraStateCallback.onOpened uses the preview template and the plain surface-list
        // session.
        videoFrameCapture.closeCamera();
        videoFrameCapture.openCamera(videoFrameCapture.camera);
    }

    /**
     * If the device was cleared by a close or disconnect before configuration finished, the new
     * session is neither stored nor used.
     */
    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        FirebaseCrashlytics.getInstance().log("onConfigured:" + this.capture.simplifiedStart);
        if (this.capture.simplifiedStart) {
            CameraLog.logMessage("Configured simplified camera session", FirebaseCrashlytics.getInstance());
        }
        if (null == this.capture.connectedCameraDevice) {
            CameraLog.logMessage("null == connectedCameraDevice", FirebaseCrashlytics.getInstance());
            return;
        }
        this.capture.captureSession = cameraCaptureSession;
        // Session setup runs before requestBuilder.build(), so anything it sets on the builder is
        // part of the repeating request.
        VideoFrameCapture.configureSession(this.capture);
        try {
            this.capture.captureSession.setRepeatingRequest(this.capture.requestBuilder.build(),
                    this.capture.captureCallback, this.capture.cameraHandler);
            // The flags are reset and notifications sent only after setRepeatingRequest succeeds.
            // If it throws, the exception is only recorded and isOpening keeps its current value.
            // Clearing unusedFlag lets a later camera error earn another retry in
            // CameraStateCallback.onError.
            this.capture.unusedFlag = false;
            this.capture.isOpening = false;
            FirebaseCrashlytics.getInstance().log("===Camera opened===");
            VideoFrameCapture.notifyWaiters(this.capture);
            this.capture.mainHandler.post(new CameraEventRunnable(this, 22));
        } catch (CameraAccessException cameraAccessException) {
            cameraAccessException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(cameraAccessException);
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(illegalStateException);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(illegalArgumentException);
        } catch (Exception exception) {
            CameraLog.logException(exception);
        }
    }
}
