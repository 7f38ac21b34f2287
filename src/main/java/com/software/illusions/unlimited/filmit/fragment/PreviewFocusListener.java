/*
 * Window focus listener that shows VideoProductionFragment's camera preview while the window has
 * focus and hides it when focus is lost. It does nothing when no preview exists.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.ViewTreeObserver;

import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public final class PreviewFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final VideoProductionFragment fragment;

    public PreviewFocusListener(VideoProductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (fragment.cameraPreview != null) {
            ViewUtils.visible(hasFocus, fragment.cameraPreview);
        }
    }
}
