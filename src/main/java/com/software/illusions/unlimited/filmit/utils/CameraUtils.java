/*
 * Static camera helpers. One group makes two cameras' multi-camera resolution and FPS-range lists
 * keep only the entries both share, removing items in place from the lists the getters return.
 * Another filters a resolution list against one camera. The rest map an index to an animation
 * Interpolator and force camera2 mode values into known ranges, with fallback defaults.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Range;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.util.ArrayList;
import java.util.Iterator;

public class CameraUtils {

    /**
     * Only the first camera's list shrinks; example: [A,B,C] against [B,C,D] becomes [B,C], and
     * the other list is untouched. Matching uses Resolution.equals.
     */
    public static void retainCommonResolutions(Camera camera, Camera otherCamera) {

        ArrayList<CaptureConfig.Resolution> pResolutions = camera.getMultiCameraResolutions();
        ArrayList<CaptureConfig.Resolution> sResolutions = otherCamera.getMultiCameraResolutions();

        // Iterator.remove lets items be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<CaptureConfig.Resolution> pIterator = pResolutions.iterator();
        while (pIterator.hasNext()) {
            CaptureConfig.Resolution pResolution = pIterator.next();
            if (!sResolutions.contains(pResolution)) {
                pIterator.remove();
            }
        }
    }

    public static void filterResolutions(ArrayList<CaptureConfig.Resolution> validResolutions, Camera cameraDevice1) {
        Iterator<CaptureConfig.Resolution> iterator = validResolutions.iterator();
        while (iterator.hasNext()) {
            CaptureConfig.Resolution resolution = iterator.next();
            // The camera's list is fetched again for each element checked.
            if (!cameraDevice1.getMultiCameraResolutions().contains(resolution)) {
                iterator.remove();
            }
        }
    }

    /**
     * Two passes: the first trims camera1's ranges to those in camera2, and the second trims
     * camera2's ranges to those in the already trimmed camera1 list. Example: [15-30, 30-30] and
     * [30-30, 24-24] both end as [30-30], since Range equality compares both bounds.
     */
    public static void findIdenticalFps(Camera cameraDevice1, Camera cameraDevice2) {
        ArrayList<Range<Integer>> cRanges1 = cameraDevice1.getMultiCameraFpsRanges();
        ArrayList<Range<Integer>> cRanges2 = cameraDevice2.getMultiCameraFpsRanges();

        Iterator<Range<Integer>> iterator = cRanges1.iterator();
        while (iterator.hasNext()) {
            if (!cRanges2.contains(iterator.next())) {
                iterator.remove();
            }
        }

        // Fetched again so the second pass compares against camera1's trimmed list.
        cRanges2 = cameraDevice2.getMultiCameraFpsRanges();
        cRanges1 = cameraDevice1.getMultiCameraFpsRanges();

        iterator = cRanges2.iterator();
        while (iterator.hasNext()) {
            if (!cRanges1.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public static void findIdenticalResolutions(Camera camera1, Camera camera2) {
        retainCommonResolutions(camera1, camera2);
        // After both calls, each camera holds the intersection; for example, [A,B,C] and [B,C,D]
        // both end as [B,C].
        retainCommonResolutions(camera2, camera1);
    }

    public static Interpolator getInterpolator(int option1) {
        // option1 is taken as an AnimatorType ordinal. An index out of range throws
        // ArrayIndexOutOfBoundsException, and constants without a case return null.
        switch (Camera.ImageSettings.AnimatorType.values()[option1]) {
            case LINEAR:
                return new LinearInterpolator();
            case ACCELERATE_DECELERATE:
                return new AccelerateDecelerateInterpolator();
            case DECELERATE:
                return new DecelerateInterpolator();
            case ACCELERATE:
                return new AccelerateInterpolator();
            case ANTICIPATE:
                return new AnticipateInterpolator();
            case ANTICIPATE_OVERSHOOT:
                return new AnticipateOvershootInterpolator();
            case OVERSHOOT:
                return new OvershootInterpolator();
            default:
                return null;
        }
    }

    public static int validateSetting(CaptureResult.Key<Integer> key, CaptureResult characteristic) {
        // A missing key reads as 0, which passes every range check below.
        int value = characteristic.get(key) != null ? characteristic.get(key) : 0;

        if (key.equals(CaptureResult.LENS_OPTICAL_STABILIZATION_MODE)) {
            if (value < 0 || value > 1) {
                value = CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF;
            }
        } else if (key.equals(CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE)) {
            if (value < 0 || value > 1) {
                value = CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF;
            }
        } else if (key.equals(CaptureResult.CONTROL_AWB_MODE)) {
            // Example: an AWB value of 12 falls outside 0..8 and becomes AUTO, while 5 is returned
            // as it is. Keys not listed here are returned unchanged.
            if (value < 0 || value > 8) {
                value = CameraMetadata.CONTROL_AWB_MODE_AUTO;
            }
        } else if (key.equals(CaptureResult.CONTROL_AE_ANTIBANDING_MODE)) {
            if (value < 0 || value > 3) {
                value = CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO;
            }
        } else if (key.equals(CaptureResult.CONTROL_EFFECT_MODE)) {
            if (value < 0 || value > 8) {
                value = CameraMetadata.CONTROL_EFFECT_MODE_OFF;
            }
        } else if (key.equals(CaptureResult.CONTROL_SCENE_MODE)) {
            if (value < 0 || value > 16) {
                value = CameraMetadata.CONTROL_SCENE_MODE_DISABLED;
            }
        } else if (key.equals(CaptureResult.CONTROL_AF_MODE)) {
            if (value < 0 || value > 5) {
                value = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            }
        } else if (key.equals(CaptureResult.CONTROL_AE_MODE)) {
            if (value < 0 || value > 4) {
                value = CameraMetadata.CONTROL_AE_MODE_ON;
            }
        } else if (key.equals(CaptureResult.NOISE_REDUCTION_MODE)) {
            if (value < 0 || value > 4) {
                value = CameraMetadata.NOISE_REDUCTION_MODE_OFF;
            }
        } else if (key.equals(CaptureResult.EDGE_MODE)) {
            if (value < 0 || value > 3) {
                value = CameraMetadata.EDGE_MODE_OFF;
            }
        } else if (key.equals(CaptureResult.SHADING_MODE)) {
            if (value < 0 || value > 2) {
                value = CameraMetadata.SHADING_MODE_OFF;
            }
        }
        return value;
    }

    /**
     * Returns (true, value) when the value is in range or the key is not handled. Otherwise it
     * returns (false, the key's FAST default); for example, NOISE_REDUCTION_MODE with 7 gives
     * (false, FAST).
     */
    public static Pair<Boolean, Integer> validateSetting(CaptureRequest.Key<Integer> key, int value) {
        if (key.equals(CaptureRequest.NOISE_REDUCTION_MODE)) {
            if (value < 0 || value > 4) {
                value = CameraMetadata.NOISE_REDUCTION_MODE_FAST;
                return new Pair<>(false, value);
            }
        } else if (key.equals(CaptureRequest.EDGE_MODE)) {
            if (value < 0 || value > 3) {
                value = CameraMetadata.EDGE_MODE_FAST;
                return new Pair<>(false, value);
            }
        } else if (key.equals(CaptureRequest.SHADING_MODE)) {
            if (value < 0 || value > 2) {
                value = CameraMetadata.SHADING_MODE_FAST;
                return new Pair<>(false, value);
            }
        }
        return new Pair<>(true, value);
    }
}
