/*
 * Runs a camera2 video capture: it opens one camera device on a dedicated background handler
 * thread and keeps a single CaptureRequest.Builder. configureSession fills that builder from the
 * camera model's image settings, and updateSettings patches it key by key before reissuing the
 * repeating request. Adding and removing surfaces is posted to the camera thread, while opening
 * and closing run on the calling thread and then block for up to 500 ms on a shared monitor that
 * notifyWaiters releases. Errors and reopen requests reach the main thread as posted runnables.
 * Static helpers turn a maximum bitrate into selectable bitrates in 500 kbps steps.
 */
package com.software.illusions.unlimited.filmit.capture.video;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Rational;
import android.view.Surface;

import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.utils.CameraUtils;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import unnamed.CameraEventRunnable;
import unnamed.CameraLog;
import unnamed.MeteringResetRunnable;

public class VideoFrameCapture {
    public Context context;
    public Listener listener;
    public CameraManager cameraManager;
    public CameraDevice connectedCameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Main-thread handler that receives error, reopen and metering-reset runnables, so those
     * events never run on the camera thread.
     */
    public final Handler mainHandler;
    /**
     * Also bound to the main looper; in this class it is only touched by release, which drops
     * everything queued on it.
     */
    public final Handler releaseHandler;
    /**
     * Background thread whose looper backs cameraHandler; device callbacks, capture results and
     * surface tasks all run on it.
     */
    public final HandlerThread cameraThread;
    public final Handler cameraHandler;
    /**
     * Used only as a monitor object for waitBriefly and notifyWaiters; nothing is posted to it.
     */
    public final Handler waitLock;

    /**
     * Current camera model, replaced on each openCamera call; configureSession and updateSettings
     * read its capability flags and settings.
     */
    public Camera camera;
    /**
     * The one builder that every single capture and repeating request is built from, so a key set
     * here stays in effect for later requests until it is overwritten.
     */
    public CaptureRequest.Builder requestBuilder;

    public PhotoCaptureListener photoCaptureListener;
    /**
     * Row-major 3x3 identity matrix, applied by updateSettings whenever the
     * COLOR_CORRECTION_TRANSFORM key is present.
     */
    public final ColorSpaceTransform colorSpaceTransform = new ColorSpaceTransform(new Rational[]{
            new Rational(1, 1), new Rational(0, 1), new Rational(0, 1),
            new Rational(0, 1), new Rational(1, 1), new Rational(0, 1),
            new Rational(0, 1), new Rational(0, 1), new Rational(1, 1)});

    /**
     * Surfaces the capture targets; stop() clears the whole list before closing the camera.
     */
    protected ArrayList<Surface> inputSurfaces = new ArrayList<>();

    /**
     * Starts the camera thread at once, so every instance owns a live thread until release() quits
     * it.
     */
    public VideoFrameCapture(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;

        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        mainHandler = new Handler(Looper.getMainLooper());
        releaseHandler = new Handler(Looper.getMainLooper());
        waitLock = new Handler(Looper.getMainLooper());
        cameraThread = new HandlerThread(VideoFrameCapture.this.getClass().getSimpleName());
        // One step below normal priority so camera work yields to the UI thread under load.
        cameraThread.setPriority(Thread.NORM_PRIORITY - 1);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    /**
     * Blocks the calling thread for at most 500 ms, or less if notifyWaiters is called on the same
     * instance; an interrupt is printed and swallowed, so callers cannot tell a timeout from a
     * wake-up.
     */
    public final void waitBriefly() {
        try {
            synchronized (waitLock) {
                waitLock.wait(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wakes every thread currently blocked in waitBriefly on this instance; a notify sent while no
     * thread is waiting is lost.
     */
    public static void notifyWaiters(final VideoFrameCapture videoFrameCapture) {
        synchronized (videoFrameCapture.waitLock) {
            videoFrameCapture.waitLock.notifyAll();
        }
    }

    /**
     * Applies the default and the user's image settings of the current camera to the request builder.
     */
    public static void configureSession(VideoFrameCapture capture) {
        // Any exception stops the remaining steps, but keys already written to the builder stay
        // set; the error is only logged.
        try {
            FirebaseCrashlytics.getInstance().log("===ConfigureSession===");
            // Extended keys such as capture intent and default stabilization are skipped on
            // legacy-locked cameras and on Chromebooks.
            boolean extendedFeaturesSupport = !capture.camera.isLegacyLocked()
                    && !FilmItApp.getSession().isChromebook();
            boolean freeVersion = FilmItApp.getSession().isFreeVersion();
            FirebaseCrashlytics.getInstance().log("extendedFeaturesSupport:" + extendedFeaturesSupport);
            // Nearly every write below also requires simplifiedStart to be false, so a simplified
            // start leaves the builder untouched apart from the lock flags reset at the end.
            if (!capture.simplifiedStart) {
                FirebaseCrashlytics.getInstance().log("CONTROL_MODE:CONTROL_MODE_AUTO");
                capture.requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            }
            // The free version gets continuous-video autofocus here; the paid version instead
            // takes its focus mode from the stored image settings further down.
            if (capture.camera.isFocusModeSupported() && capture.camera.isFocusChangeSupported() && freeVersion
                    && !capture.simplifiedStart
                    && capture.camera.isFocusModeSupported(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                FirebaseCrashlytics.getInstance().log("CONTROL_AF_MODE VIDEO");
                capture.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            }
            // The first log is wrapped on its own so a failing toString cannot prevent the FPS
            // range from being set.
            if (capture.camera.isFpsRangeSupported() && !capture.simplifiedStart) {
                try {
                    FirebaseCrashlytics.getInstance().log("FpsRange " + capture.camera.getFpsRange().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FirebaseCrashlytics.getInstance().log("CONTROL_AE_TARGET_FPS_RANGE:" + capture.camera.getFpsRange());
                capture.requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, capture.camera.getFpsRange());
            }
            if (extendedFeaturesSupport && !capture.simplifiedStart) {
                FirebaseCrashlytics.getInstance().log("CONTROL_CAPTURE_INTENT:VIDEO");
                capture.requestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                        CameraMetadata.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);
            }
            // Default stabilization applies only when the camera has no default image settings;
            // OIS takes precedence, and EIS is used only when OIS is unsupported.
            if (extendedFeaturesSupport && capture.camera.getDefaultImageSettings() == null
                    && !capture.simplifiedStart) {
                if (capture.camera.isOisSupported()) {
                    FirebaseCrashlytics.getInstance().log("LENS_OPTICAL_STABILIZATION_MODE_ON");
                    capture.requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
                } else if (capture.camera.isEisSupported()) {
                    FirebaseCrashlytics.getInstance().log("CONTROL_VIDEO_STABILIZATION_MODE_ON");
                    capture.requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                            CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                }
            }
            // User image settings are applied only in the paid version and only when the camera
            // holds a settings object; later writes override the defaults set above.
            if (!freeVersion) {
                Camera.ImageSettings imageSettings = capture.camera.getImageSettings();
                if (imageSettings != null) {
                    if (capture.camera.isEvCorrectionSupported() && !capture.simplifiedStart) {
                        FirebaseCrashlytics.getInstance()
                                .log("CONTROL_AE_EXPOSURE_COMPENSATION:" + imageSettings.getBrightness());
                        capture.requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                                imageSettings.getBrightness());
                    }
                    if (capture.camera.isAwbModeSupported() && !capture.simplifiedStart) {
                        capture.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, imageSettings.getAwbMode());
                        FirebaseCrashlytics.getInstance().log("CONTROL_AWB_MODE:" + imageSettings.getAwbMode());
                        // With auto white balance off, color correction switches to the
                        // transform-matrix mode and the gains come from the selected
                        // color-temperature preset.
                        if (imageSettings.getAwbMode() == CameraMetadata.CONTROL_AWB_MODE_OFF) {
                            FirebaseCrashlytics.getInstance()
                                    .log("===CONTROL_AWB_MODE_OFF===:" + capture.camera.getAwbModesList().size());
                            FirebaseCrashlytics.getInstance().log("COLOR_CORRECTION_MODE_TRANSFORM_MATRIX:");
                            capture.requestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE,
                                    CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
                            FirebaseCrashlytics.getInstance().log("COLOR_CORRECTION_GAINS:");
                            capture.requestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS,
                                    imageSettings.getColorTemperaturePreset().toRggbChannelVector());
                        }
                    }
                    if (capture.camera.isAntiBandingSupported() && !capture.simplifiedStart) {
                        FirebaseCrashlytics.getInstance()
                                .log("CONTROL_AE_ANTIBANDING_MODE:" + imageSettings.getAntiBandingMode());
                        capture.requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                                imageSettings.getAntiBandingMode());
                    }
                    if (capture.camera.isEffectsSupported() && !capture.simplifiedStart) {
                        int effect = imageSettings.getEffect();
                        // Only effect values 1 through 8 are written; 0, the platform's off value,
                        // leaves the effect key as the builder already had it.
                        if (effect > 0 && effect <= 8) {
                            capture.requestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, effect);
                            FirebaseCrashlytics.getInstance().log("CONTROL_EFFECT_MODE " + imageSettings.getEffect());
                        }
                    }
                    if (capture.camera.isOisSupported() && !capture.simplifiedStart) {
                        capture.requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                                imageSettings.getOisMode());
                        FirebaseCrashlytics.getInstance()
                                .log("LENS_OPTICAL_STABILIZATION_MODE " + imageSettings.getOisMode());
                    }
                    if (capture.camera.isEisSupported() && !capture.simplifiedStart) {
                        capture.requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                imageSettings.getEisMode());
                        FirebaseCrashlytics.getInstance()
                                .log("CONTROL_VIDEO_STABILIZATION_MODE " + imageSettings.getEisMode());
                    }
                    if (capture.camera.isColorSpaceChangeSupported() && !capture.simplifiedStart) {
                        // The tonemap preset is chosen by its display name: the manual preset uses
                        // the custom channels, the default preset sets nothing, and any other
                        // preset sets its own curve.
                        if (ResourcesUtils.getString(R.string.manual)
                                .equals(imageSettings.getTonemapPreset().getName())) {
                            if (imageSettings.getCustomChannels() != null) {
                                capture.requestBuilder.set(CaptureRequest.TONEMAP_MODE,
                                        CameraMetadata.TONEMAP_MODE_CONTRAST_CURVE);
                                capture.requestBuilder.set(CaptureRequest.TONEMAP_CURVE,
                                        Camera.ImageSettings.getTonemapCurve(imageSettings.getCustomChannels()));
                                FirebaseCrashlytics.getInstance().log("TONEMAP_CURVE MANUAL");
                            } else {
                                DebugUtils.log(capture, "CustomChannels is null for TONEMAP_CURVE", true);
                                FirebaseCrashlytics.getInstance()
                                        .recordException(new Exception("CustomChannels is null for TONEMAP_CURVE"));
                            }
                        } else if (!ResourcesUtils.getString(R.string.default_string)
                                .equals(imageSettings.getTonemapPreset().getName())) {
                            // A failure from a preset curve is caught here, so only the tonemap
                            // step is lost and the rest of the settings are still applied.
                            FirebaseCrashlytics.getInstance().log("TONEMAP_CURVE !DEFAULT");
                            try {
                                capture.requestBuilder.set(CaptureRequest.TONEMAP_MODE,
                                        CameraMetadata.TONEMAP_MODE_CONTRAST_CURVE);
                                capture.requestBuilder.set(CaptureRequest.TONEMAP_CURVE,
                                        imageSettings.getTonemapPreset().getCurve());
                            } catch (Throwable e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }
                    if (capture.camera.isFocusModeSupported() && capture.camera.isFocusChangeSupported()
                            && !capture.simplifiedStart) {
                        // Stored AUTO focus is upgraded to continuous-video focus when the camera
                        // supports it; if not, no AF mode is written. Any other stored mode is
                        // written as is.
                        if (imageSettings.getFocusMode() == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                            if (capture.camera.isFocusModeSupported(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                                capture.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                FirebaseCrashlytics.getInstance()
                                        .log("CONTROL_AF_MODE:CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log("CONTROL_AF_MODE:" + imageSettings.getFocusMode());
                            capture.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, imageSettings.getFocusMode());
                        }
                        // Manual focus distance is applied only together with AF off; the inner
                        // check always holds, because the enclosing condition already required
                        // focus-change support.
                        if (imageSettings.getFocusMode() == CameraMetadata.CONTROL_AF_MODE_OFF) {
                            FirebaseCrashlytics.getInstance()
                                    .log("===CONTROL_AF_MODE_OFF===" + capture.camera.isFocusChangeSupported());
                            if (capture.camera.isFocusChangeSupported()) {
                                capture.requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE,
                                        imageSettings.getFocusDistance());
                            }
                        }
                    }
                    if (capture.camera.isExposureModeSupported() && !capture.simplifiedStart) {
                        FirebaseCrashlytics.getInstance()
                                .log("===CONTROL_AE_MODE_OFF===" + capture.camera.getExposureModesList().size());
                        // Manual ISO, exposure time and frame duration are written only when
                        // stored AE mode is off; with auto exposure these keys are left to the
                        // camera.
                        if (imageSettings.getExposureMode() == CameraMetadata.CONTROL_AE_MODE_OFF) {
                            capture.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, imageSettings.getExposureMode());
                            capture.requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, imageSettings.getIso());
                            capture.requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
                                    imageSettings.getExposureTime());
                            capture.requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION,
                                    imageSettings.getFrameDuration());
                        }
                    }
                    if (!capture.simplifiedStart) {
                        if (capture.camera.isAdvancedModeSupported(R.id.shading_mode_item)) {
                            // validateSetting returns a pair of whether the value is usable and
                            // the value to set; the key is written only when the first element is
                            // true.
                            Pair pair = CameraUtils.validateSetting(CaptureRequest.SHADING_MODE,
                                    imageSettings.getShadingMode());
                            if ((Boolean) pair.first) {
                                FirebaseCrashlytics.getInstance().log("SHADING_MODE:" + imageSettings.getShadingMode());
                                capture.requestBuilder.set(CaptureRequest.SHADING_MODE, (Integer) pair.second);
                            }
                        }
                        if (capture.camera.isAdvancedModeSupported(R.id.edge_mode_item)) {
                            Pair pair = CameraUtils.validateSetting(CaptureRequest.EDGE_MODE,
                                    imageSettings.getEdgeMode());
                            if ((Boolean) pair.first) {
                                FirebaseCrashlytics.getInstance().log("EDGE_MODE:" + imageSettings.getEdgeMode());
                                capture.requestBuilder.set(CaptureRequest.EDGE_MODE, (Integer) pair.second);
                            }
                        }
                        if (capture.camera.isAdvancedModeSupported(R.id.noise_reduction_mode_item)) {
                            Pair pair = CameraUtils.validateSetting(CaptureRequest.NOISE_REDUCTION_MODE,
                                    imageSettings.getNoiseReductionMode());
                            if ((Boolean) pair.first) {
                                FirebaseCrashlytics.getInstance()
                                        .log("NOISE_REDUCTION_MODE:" + imageSettings.getNoiseReductionMode());
                                capture.requestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, (Integer) pair.second);
                            }
                        }
                    }
                    // Resets the lock flags on the settings object only; no lock key is written to
                    // the request here.
                    imageSettings.setAeLock(false);
                    imageSettings.setAwbLock(false);
                }
            }
        } catch (Exception e) {
            // Catches exceptions only; an Error from any of the calls above is not caught here.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * When true, configureSession writes nearly nothing and updateSettings ignores any map that
     * lacks a crop region.
     */
    public boolean simplifiedStart = false;
    /**
     * Ensures the simplified-start message is sent to CameraLog once per instance rather than on
     * every settings update.
     */
    public boolean simplifiedStartLogged = false;

    /**
     * A null surface is logged and dropped; otherwise the add runs on the camera thread, after any
     * work already queued there.
     */
    public void start(Camera camera, final Surface inputSurface) {
        if (inputSurface == null) {
            CameraLog.logMessage("Start preview surface NULL", FirebaseCrashlytics.getInstance());
            return;
        }
        cameraHandler.post(new SurfaceAddTask(this, inputSurface, camera));
    }

    /**
     * Posted to the camera thread, so the removal happens after any earlier queued add for the
     * same surface.
     */
    public void stop(Surface surface) {
        cameraHandler.post(new SurfaceRemoveTask(this, surface));
    }

    /**
     * Runs on the calling thread rather than the camera thread and can block for up to 500 ms
     * inside closeCamera.
     */
    public void stop() {
        inputSurfaces.clear();
        closeCamera();
    }

    /**
     * Applies every recognised key from the map to the shared builder and then replaces the
     * repeating request; without an open session nothing is applied or kept.
     */
    public void updateSettings(HashMap<CaptureRequest.Key<?>, ?> newSettings) {
        if (captureSession == null) {
            return;
        }

        // When the map holds SCALER_CROP_REGION, execution falls through and the full loop below
        // runs over every key in the map, not only the crop region.
        if (simplifiedStart) {
            FirebaseCrashlytics.getInstance().log("===SIMPLIFIED START===");
            // In simplified mode only a crop region change is applied.
            boolean cropEmpty = true;
            try {
                Iterator<CaptureRequest.Key<?>> iterator = newSettings.keySet().iterator();
                while (iterator.hasNext()) {
                    CaptureRequest.Key<?> key = iterator.next();
                    FirebaseCrashlytics.getInstance().log(key.getName() + ":" + newSettings.get(key));
                    if (key.equals(CaptureRequest.SCALER_CROP_REGION)) {
                        cropEmpty = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            FirebaseCrashlytics.getInstance().log("isLogicalMultiCamera:" + camera.isLogicalMultiCamera());
            if (!simplifiedStartLogged) {
                CameraLog.logMessage("UpdateSettings simplified start", FirebaseCrashlytics.getInstance());
                simplifiedStartLogged = true;
            }
            if (cropEmpty) {
                return;
            }
        }
        // This loop only logs; the keys are applied by the next loop.
        try {
            FirebaseCrashlytics.getInstance().log("===NO SIMPLIFIED START===");
            Iterator<CaptureRequest.Key<?>> iterator = newSettings.keySet().iterator();
            while (iterator.hasNext()) {
                CaptureRequest.Key<?> key = iterator.next();
                FirebaseCrashlytics.getInstance().log(key.getName() + ":" + newSettings.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keys not named in this chain are ignored. A value of the wrong type throws
        // ClassCastException, which the generic handler logs, and the repeating request is then
        // not reissued.
        try {
            Iterator<CaptureRequest.Key<?>> iterator = newSettings.keySet().iterator();
            while (iterator.hasNext()) {
                final CaptureRequest.Key<?> key = iterator.next();
                if (key.equals(CaptureRequest.FLASH_MODE)) {
                    requestBuilder.set(CaptureRequest.FLASH_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.SCALER_CROP_REGION)) {
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, (Rect) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_AF_MODE)) {
                    // Clears the metering id kept in captureCallback so a plain AF mode change is
                    // not tied to an earlier region request.
                    captureCallback.cameraId = null;
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_AE_MODE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_AE_LOCK)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, (Boolean) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_AWB_LOCK)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, (Boolean) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_AF_REGIONS)) {
                    // Builds a fresh id from a random UUID plus the type ordinal, for example a
                    // UUID followed by 0 for focus; it is tagged on the builder and a reset
                    // runnable with that id is posted.
                    captureCallback.cameraId = UUID.randomUUID().toString() + MeteringType.FOCUS.ordinal();
                    mainHandler.post(new MeteringResetRunnable(this, captureCallback.cameraId, MeteringType.FOCUS.ordinal()));
                    requestBuilder.setTag(captureCallback.cameraId);
                    // First capture cancels any AF scan in progress; it has no callback, so its
                    // result is not reported.
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                    captureSession.capture(requestBuilder.build(), null, cameraHandler);
                    // Second capture switches to auto focus on the new regions and starts a scan;
                    // its result goes to captureCallback, tagged with the id above.
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, (MeteringRectangle[]) newSettings.get(key));
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                    captureSession.capture(requestBuilder.build(), captureCallback, cameraHandler);
                    // The trigger is returned to idle so the repeating request built at the end
                    // does not restart the scan on every frame.
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                } else if (key.equals(CaptureRequest.CONTROL_AE_REGIONS)) {
                    // Same id scheme as focus, with the exposure ordinal appended so the two kinds
                    // of request can be told apart.
                    captureCallback.cameraId = UUID.randomUUID().toString() + MeteringType.EXPOSURE.ordinal();
                    mainHandler.post(new MeteringResetRunnable(this, captureCallback.cameraId, MeteringType.EXPOSURE.ordinal()));
                    requestBuilder.setTag(captureCallback.cameraId);
                    // The precapture cancel value only exists from API 23, so on older platforms
                    // the first capture is sent without a cancel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
                    }
                    requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                    captureSession.capture(requestBuilder.build(), null, cameraHandler);
                    requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, (MeteringRectangle[]) newSettings.get(key));
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                    // Starts an AE precapture sequence on the new regions with auto exposure on;
                    // its result is reported through captureCallback.
                    requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                    captureSession.capture(requestBuilder.build(), captureCallback, cameraHandler);
                    // Returned to idle so the repeating request does not restart precapture on
                    // each frame.
                    requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                } else if (key.equals(CaptureRequest.CONTROL_AWB_REGIONS)) {
                    // White balance has no trigger; one tagged capture with the new regions and
                    // auto white balance is enough, and the settings stay in the builder.
                    captureCallback.cameraId = UUID.randomUUID().toString() + MeteringType.WHITE_BALANCE.ordinal();
                    mainHandler.post(new MeteringResetRunnable(this, captureCallback.cameraId, MeteringType.WHITE_BALANCE.ordinal()));
                    requestBuilder.setTag(captureCallback.cameraId);
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_REGIONS, (MeteringRectangle[]) newSettings.get(key));
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
                    captureSession.capture(requestBuilder.build(), captureCallback, cameraHandler);
                } else if (key.equals(CaptureRequest.CONTROL_AWB_MODE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_EFFECT_MODE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_SCENE_MODE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.TONEMAP_MODE)) {
                    requestBuilder.set(CaptureRequest.TONEMAP_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.TONEMAP_CURVE)) {
                    requestBuilder.set(CaptureRequest.TONEMAP_CURVE, (TonemapCurve) newSettings.get(key));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && key.equals(CaptureRequest.TONEMAP_GAMMA)) {
                    requestBuilder.set(CaptureRequest.TONEMAP_GAMMA, (Float) newSettings.get(key));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && key.equals(CaptureRequest.TONEMAP_PRESET_CURVE)) {
                    requestBuilder.set(CaptureRequest.TONEMAP_PRESET_CURVE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE)) {
                    requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.LENS_FOCUS_DISTANCE)) {
                    requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, (Float) newSettings.get(key));
                } else if (key.equals(CaptureRequest.SENSOR_SENSITIVITY)) {
                    requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.SENSOR_FRAME_DURATION)) {
                    requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, (Long) newSettings.get(key));
                } else if (key.equals(CaptureRequest.SENSOR_EXPOSURE_TIME)) {
                    requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, (Long) newSettings.get(key));
                } else if (key.equals(CaptureRequest.LENS_FOCAL_LENGTH)) {
                    requestBuilder.set(CaptureRequest.LENS_FOCAL_LENGTH, (Float) newSettings.get(key));
                } else if (key.equals(CaptureRequest.CONTROL_MODE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.EDGE_MODE)) {
                    requestBuilder.set(CaptureRequest.EDGE_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.SHADING_MODE)) {
                    requestBuilder.set(CaptureRequest.SHADING_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.TONEMAP_MODE)) {
                    requestBuilder.set(CaptureRequest.TONEMAP_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.COLOR_CORRECTION_MODE)) {
                    requestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.COLOR_CORRECTION_GAINS)) {
                    requestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, (RggbChannelVector) newSettings.get(key));
                } else if (key.equals(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE)) {
                    requestBuilder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.HOT_PIXEL_MODE)) {
                    requestBuilder.set(CaptureRequest.HOT_PIXEL_MODE, (Integer) newSettings.get(key));
                } else if (key.equals(CaptureRequest.NOISE_REDUCTION_MODE)) {
                    requestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, (Integer) newSettings.get(key));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && key.equals(CaptureRequest.DISTORTION_CORRECTION_MODE)) {
                    requestBuilder.set(CaptureRequest.DISTORTION_CORRECTION_MODE, (Integer) newSettings.get(key));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && key.equals(CaptureRequest.CONTROL_ZOOM_RATIO)) {
                    requestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, (Float) newSettings.get(key));
                } else if (key.equals(CaptureRequest.COLOR_CORRECTION_TRANSFORM)) {
                    // The value in the map is not read; the identity transform field is always
                    // applied for this key.
                    requestBuilder.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, colorSpaceTransform);
                }
            }
            // The builder now holds every update, including the tag and idle triggers from any
            // region request, and this replaces the ongoing repeating request.
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, cameraHandler);
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            CameraLog.logException(ex);
        } catch (NoSuchFieldError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shared by the repeating request and the single metering captures; its cameraId field carries
     * the id of the latest region request.
     */
    public final CaptureResultCallback captureCallback = new CaptureResultCallback(this);

    @Deprecated
    public void takePhoto(PhotoCaptureListener photoCaptureListener) {
        // The listener is stored and then a NullPointerException is always thrown, so no photo is
        // ever taken.
        this.photoCaptureListener = photoCaptureListener;
        throw new NullPointerException();
    }

    /**
     * Runs closeCamera and then openCamera on the calling thread, so it can block for up to about
     * one second in total.
     */
    public void changeCamera(Camera camera) {
        closeCamera();
        openCamera(camera);
    }

    /**
     * Guards openCamera against starting a second open while one is in progress; it is set before
     * the open call and cleared on failure or in closeCamera.
     */
    public boolean isOpening = false;

    public boolean unusedFlag = false;

    /**
     * Clears the opening guard first so a reopen is allowed straight after a close, even one made
     * while an open was still pending.
     */
    public final void closeCamera() {
        isOpening = false;
        if (captureSession != null) {
            try {
                captureSession.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            captureSession = null;
        }
        // After the device close call, the calling thread waits up to 500 ms or until
        // notifyWaiters is called; close errors are printed and ignored.
        if (connectedCameraDevice != null) {
            try {
                connectedCameraDevice.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            waitBriefly();
        }
    }

    /**
     * Delivers the exception to the main thread as event code 24, wrapped in a
     * CameraEventRunnable.
     */
    public final void notifyError(final Exception ex) {
        mainHandler.post(new CameraEventRunnable(24, this, ex));
    }

    /**
     * One-shot flag: the first rejection of camera id "0" posts a reopen event, and every later
     * one reports an error; nothing in this class sets it back to true.
     */
    public boolean canReopen = true;

    /**
     * A null camera or an open already in progress is logged and ignored; otherwise the device
     * callbacks arrive on the camera thread.
     */
    public final void openCamera(Camera cameraInfo) {
        if (cameraInfo == null) {
            CameraLog.logMessage("Open camera with null", FirebaseCrashlytics.getInstance());
            return;
        }
        if (isOpening) {
            FirebaseCrashlytics.getInstance().log("cameraOpening:");
            CameraLog.logMessage("Camera already opening", FirebaseCrashlytics.getInstance());
            return;
        }

        FirebaseCrashlytics.getInstance().log("openCamera:");

        // Stored before the attempt, so camera points at the requested model even if the open
        // fails.
        camera = cameraInfo;
        try {
            isOpening = true;
            cameraManager.openCamera(camera.getId(), deviceStateCallback, cameraHandler);
            // Blocks the caller up to 500 ms after requesting the open, or until notifyWaiters is
            // called.
            waitBriefly();
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            notifyError(ex);
            isOpening = false;
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().log("openCamera IllegalStateException");
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            isOpening = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            isOpening = false;
            FirebaseCrashlytics.getInstance().log("openCamera IllegalArgumentException");
            FirebaseCrashlytics.getInstance().log("openCamera " + cameraInfo.getId());
            if (!"0".equals(cameraInfo.getId())) {
                cameraInfo.setId("0");
                FirebaseCrashlytics.getInstance().log("openCamera DEFAULT_CAMERA_ID");
                openCamera(cameraInfo);
            } else {
                // When "0" itself is rejected, the first time posts event 23 to reopen this camera
                // and later times go through notifyError.
                if (canReopen) {
                    canReopen = false;
                    mainHandler.post(new CameraEventRunnable(23, this, cameraInfo));
                } else {
                    notifyError(e);
                }
            }
            // Runs after any recursive retry has returned, so the original exception is recorded
            // even when the retry succeeds.
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Throwable e) {
            isOpening = false;
            FirebaseCrashlytics.getInstance().log("openCamera Throwable");
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * After this, cameraManager is null, so a later openCamera lands in its Throwable branch.
     */
    public void release() {
        releaseHandler.removeCallbacksAndMessages(null);
        context = null;
        listener = null;
        cameraManager = null;
        // quitSafely lets messages already due run first; runnables posted to cameraHandler after
        // the looper has quit are not run.
        cameraThread.quitSafely();
    }

    /**
     * Passed to every openCamera call, so one callback instance handles every device this object
     * opens.
     */
    public final CameraStateCallback deviceStateCallback = new CameraStateCallback(this);

    /**
     * Returns 0 followed by multiples of 500000 in descending order up to the maximum; for
     * 1700000, 1700000 / 500000 = 3 gives 1500000, 1000000 and 500000, and the list becomes [0,
     * 1500000, 1000000, 500000].
     */
    public static ArrayList<Integer> getBitrates(int maxVideoBitRate) {
        final ArrayList<Integer> bitrates = new ArrayList<>();
        // A maximum of -1, or any value under 500000, yields just [0], because integer division
        // leaves the loop with no steps.
        if (maxVideoBitRate != -1) {
            for (int i = (maxVideoBitRate) / 500000; i > 0; i--) {
                bitrates.add(500000 * i);
            }
        }
        // Zero is inserted at index 0 after the loop, so it always comes first and matches the
        // automatic entry in getBitrateString.
        bitrates.add(0, 0);
        return bitrates;
    }

    @Getter
    @Setter
    public static class ReopenOnErrorException extends Exception {
        /**
         * Error code passed in by the thrower; Lombok generates its getter and setter from the
         * class annotations.
         */
        public int reason;

        public ReopenOnErrorException(String errorMessage, int errorCode) {
            super(errorMessage);
            reason = errorCode;
        }
    }

    /**
     * Zero maps to the localized auto label; other values are divided by 1000 with integer
     * division, so 1500000 gives "1500 kbps" and 999 gives "0 kbps".
     */
    public static String getBitrateString(int bitrate) {
        return bitrate == 0 ? ResourcesUtils.getString(R.string.auto) : bitrate / 1000 + " kbps";
    }

    /**
     * Keeps the order of getBitrates, so the label at index i describes the bitrate at index i;
     * for 1000000 the labels are auto, "1000 kbps" and "500 kbps".
     */
    public static ArrayList<String> getBitrateSelectorList(int maxVideoBitRate) {
        final ArrayList<String> bitrates = new ArrayList<>();
        for (int bitrate : getBitrates(maxVideoBitRate)) {
            bitrates.add(getBitrateString(bitrate));
        }
        return bitrates;
    }

    public interface PhotoCaptureListener {
        void onPhotoCaptured(Uri photoUri);
    }

    /**
     * Ordinals are appended to metering ids and passed to MeteringResetRunnable, so reordering
     * these constants changes those values.
     */
    public enum MeteringType {
        FOCUS, EXPOSURE, WHITE_BALANCE;
    }

    /**
     * Callbacks from the capture to its owner: camera opened, closed or failed, settings updated,
     * metering finished, or a reopen requested.
     */
    public interface Listener {
        void onCameraOpened(String logicalId);

        void onCameraClosed(String logicalId);

        void onCameraError(Exception ex);

        void onCameraSettingsUpdated(Camera.ImageSettings cameraSettings);

        void onCameraMeteringChanged(MeteringType meteringType, String id, boolean success);

        void onCameraReopen(Camera camera);
    }
}
