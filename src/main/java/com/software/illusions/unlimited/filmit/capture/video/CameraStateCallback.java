/*
 * Handles camera device lifecycle callbacks for a VideoFrameCapture, reading and writing its
 * fields directly. When the device opens, it builds a capture request aimed at the valid input
 * surfaces and creates a session whose outcome goes to a SessionStateCallback. On disconnect,
 * close and error, it clears the device reference, posts follow-up work to the main handler, or
 * decides whether to retry. The simplifiedStart and unusedFlag fields are shared with
 * SessionStateCallback and together allow one retry across reopens.
 */
package com.software.illusions.unlimited.filmit.capture.video;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import java.util.Collections;

import unnamed.ApiCompat;
import unnamed.CameraDeviceRunnable;
import unnamed.CameraLog;
import unnamed.CaptureOutputs;
import unnamed.HandlerExecutor;
import unnamed.Interpolator2;
import unnamed.SessionBuilder;
import unnamed.SessionTuning;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final VideoFrameCapture capture;

    public CameraStateCallback(VideoFrameCapture videoFrameCapture) {
        this.capture = videoFrameCapture;
    }

    /**
     * Stores the device, then picks the request template: preview in simplified mode, otherwise
     * record, falling back to preview if creating the record request throws. Without a valid
     * surface or a camera model, it closes the device and creates no session.
     */
    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        VideoFrameCapture videoFrameCapture = this.capture;
        videoFrameCapture.connectedCameraDevice = cameraDevice;
        try {
            if (videoFrameCapture.simplifiedStart) {
                videoFrameCapture.requestBuilder = videoFrameCapture.connectedCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            } else {
                try {
                    videoFrameCapture.requestBuilder = videoFrameCapture.connectedCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    videoFrameCapture.requestBuilder = videoFrameCapture.connectedCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                }
            }
            // Only non-null, valid surfaces become request targets, but the session calls below
            // still pass the whole inputSurfaces list.
            int inputSurfacesSize = videoFrameCapture.inputSurfaces.size();
            boolean hasSurfaces = false;
            for (int i = 0; i < inputSurfacesSize; i++) {
                Surface surface = videoFrameCapture.inputSurfaces.get(i);
                if (surface != null && surface.isValid()) {
                    videoFrameCapture.requestBuilder.addTarget(surface);
                    hasSurfaces = true;
                    FirebaseCrashlytics.getInstance().log(new StringBuilder("addTarget ").append(true).toString());
                }
            }
            FirebaseCrashlytics.getInstance().log(new StringBuilder("hasSurfaces:").append(hasSurfaces).append(": camera:")
                    .append(videoFrameCapture.camera != null).toString());
            // Closing the device here leads to onClosed, which clears connectedCameraDevice and
            // notifies waiters.
            if (!hasSurfaces || videoFrameCapture.camera == null) {
                videoFrameCapture.inputSurfaces.clear();
                videoFrameCapture.connectedCameraDevice.close();
                if (videoFrameCapture.camera == null) {
                    DebugUtils.logsFromLogcatToFirebase();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("no correct camera to start preview"));
                }
                if (!hasSurfaces) {
                    DebugUtils.logsFromLogcatToFirebase();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("no correct surface to start preview"));
                }
                return;
            }
            SessionStateCallback sessionStateCallback = new SessionStateCallback(videoFrameCapture);
            Handler handler = videoFrameCapture.cameraHandler;
            // Below API 28, or in simplified mode, the plain surface-list session is used, which
            // skips both the zoom ratio and the HDR setup.
            if (Build.VERSION.SDK_INT < 28 || videoFrameCapture.simplifiedStart) {
                videoFrameCapture.connectedCameraDevice.createCaptureSession(videoFrameCapture.inputSurfaces, sessionStateCallback, handler);
                return;
            }
            // CONTROL_ZOOM_RATIO exists only from API 30. If setting it fails, the exception is
            // recorded and session creation carries on.
            if ((videoFrameCapture.camera.isLogicalMultiCamera() || videoFrameCapture.camera.isPhysicalCamera())
                    && Build.VERSION.SDK_INT >= 30) {
                try {
                    videoFrameCapture.requestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, videoFrameCapture.camera.getPhysicalCameraZoomRatio());
                } catch (Exception e2) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                    e2.printStackTrace();
                }
            }
            // The HDR path configures only the first input surface. If the stored dynamic range is
            // 0, or any step throws, control falls through to the plain session at the end.
            if (videoFrameCapture.camera.isHdrSupported() && Build.VERSION.SDK_INT >= 33 && !videoFrameCapture.inputSurfaces.isEmpty()) {
                CaptureOutputs.prepare();
                OutputConfiguration outputConfiguration = CaptureOutputs.createOutputConfiguration(videoFrameCapture.inputSurfaces.get(0));
                if (videoFrameCapture.camera.isStreamUseCasesSupported() && videoFrameCapture.camera.isStreamUseCaseSupported(3L)) {
                    SessionTuning.enableStreamUseCase(outputConfiguration);
                }
                try {
                    CaptureConfig captureConfig = FilmItApp.getSettings().getUiStreaming().getCaptureConfig();
                    if (captureConfig.getVideo().getDynamicRange() != 0L) {
                        long dynamicRange = captureConfig.getVideo().getDynamicRange();
                        outputConfiguration.setDynamicRangeProfile(dynamicRange);
                        SessionBuilder.init();
                        HandlerExecutor handlerExecutor = new HandlerExecutor(3);
                        handlerExecutor.handler = handler;
                        // A SessionConfiguration is needed to carry the output's dynamic range
                        // profile. The executor holds the same camera handler that the list-based
                        // path uses.
                        SessionConfiguration createSessionConfiguration = SessionBuilder.createSessionConfiguration(
                                Collections.singletonList(outputConfiguration), handlerExecutor, sessionStateCallback);
                        if (Build.VERSION.SDK_INT >= 34) {
                            // HDR10 (4) and HDR10+ (8) keep the unspecified colour space: the
                            // camera's colour space profiles offer BT2020_HLG but no PQ space.
                            if (dynamicRange == 2L) {
                                ApiCompat.setHlgColorSpace(createSessionConfiguration);
                            }
                        }
                        videoFrameCapture.connectedCameraDevice.createCaptureSession(createSessionConfiguration);
                        // Returning here keeps the fallback call below from creating a second
                        // session.
                        return;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            videoFrameCapture.connectedCameraDevice.createCaptureSession(videoFrameCapture.inputSurfaces, sessionStateCallback, handler);
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e4);
        } catch (CameraAccessException e5) {
            e5.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e5);
        } catch (Exception e6) {
            CameraLog.logException(e6);
        }
    }

    /**
     * Closes the device, clears the reference, and posts a PreviewRetryTask to the main handler,
     * which schedules a delayed follow-up only if surfaces are still registered.
     */
    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        cameraDevice.close();
        this.capture.connectedCameraDevice = null;
        this.capture.mainHandler.post(new PreviewRetryTask(this));
    }

    /**
     * Runs after any close, including the ones made in onOpened and onError. It clears the
     * reference, wakes threads waiting on the capture, and posts further work to the main handler.
     */
    @Override
    public final void onClosed(CameraDevice cameraDevice) {
        this.capture.connectedCameraDevice = null;
        VideoFrameCapture.notifyWaiters(this.capture);
        this.capture.mainHandler.post(new CameraDeviceRunnable(25, this, cameraDevice));
    }

    /**
     * Codes 1, 2, 4 and 5 get one retry. The first such error sets unusedFlag and closes the
     * device; a second one before onConfigured clears the flag is reported as a
     * ReopenOnErrorException. For example, error 4 followed by error 4 records and reports the
     * failure on the second. Any other code closes the device, clears the reference and reports
     * the error at once.
     */
    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        VideoFrameCapture videoFrameCapture = this.capture;
        videoFrameCapture.isOpening = false;
        switch (error) {
            case 1:
            case 2:
            case 4:
            case 5:
                // Only a successful onConfigured clears unusedFlag, so two errors in a row without
                // a configured session end in a reported failure rather than endless retries.
                if (videoFrameCapture.unusedFlag) {
                    VideoFrameCapture.ReopenOnErrorException exception = new VideoFrameCapture.ReopenOnErrorException(
                            Interpolator2.format(error, "Reopen On Error Failed:"), error);
                    FirebaseCrashlytics.getInstance().recordException(exception);
                    videoFrameCapture.notifyError(exception);
                    FirebaseCrashlytics.getInstance().log("===Reopen on error (failed to open camera)===");
                    return;
                }
                videoFrameCapture.unusedFlag = true;
                // Device and service errors fall back to a simplified session on reopen
                videoFrameCapture.simplifiedStart = error == 4 || error == 5;
                if (videoFrameCapture.simplifiedStart) {
                    FirebaseCrashlytics.getInstance().log("===ERROR_CAMERA_DEVICE/SERVICE===");
                } else {
                    FirebaseCrashlytics.getInstance().log("===Error " + error + "===");
                }
                // connectedCameraDevice is not cleared here; onClosed does that once the close
                // completes.
                cameraDevice.close();
                return;
            default:
                cameraDevice.close();
                videoFrameCapture.connectedCameraDevice = null;
                videoFrameCapture.notifyError(new Exception(Interpolator2.format(error, "Camera onError callback: ")));
        }
    }
}
