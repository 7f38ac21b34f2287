/*
 * Passes tone curve edits back to the image settings screen: each change becomes a contrast-curve
 * tonemap request sent through the fragment's listener.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.hardware.camera2.CaptureRequest;

import com.software.illusions.unlimited.filmit.model.Camera;

import java.util.HashMap;

class ToneCurveListener extends ToneCurveFragment.Listener {
    private final ImageSettingsFragment fragment;

    ToneCurveListener(ImageSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCurveChanged(float[][] arrayCurves) {
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();
        changes.put(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
        changes.put(CaptureRequest.TONEMAP_CURVE, Camera.ImageSettings.getTonemapCurve(arrayCurves));
        // Keeps a copy of the curves, which onToneCurveClick uses to seed the editor next time.
        fragment.camera.getImageSettings().setCustomChannels(Camera.copyChannels(arrayCurves));
        fragment.listener.onVideoSettingsChanged(changes);
    }
}
