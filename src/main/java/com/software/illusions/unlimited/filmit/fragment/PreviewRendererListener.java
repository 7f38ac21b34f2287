/*
 * Listener on a preview renderer that reacts when the preview surface is created late. When the
 * event arrives, it logs it to Crashlytics. If the fragment still holds a renderer, it detaches
 * that renderer's listener and recreates the preview.
 */
package com.software.illusions.unlimited.filmit.fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class PreviewRendererListener extends CameraFragment.PreviewRenderer.Listener {

    public final VideoProductionFragment fragment;


    public PreviewRendererListener(VideoProductionFragment fragment, CameraFragment.PreviewRenderer renderer) {
        // The listener is an inner class of PreviewRenderer, so the enclosing renderer instance is
        // bound with this qualified super call.
        renderer.super();
        this.fragment = fragment;
    }

    @Override
    public void onEvent() {
        FirebaseCrashlytics.getInstance().log("On surface for preview created with delay");
        VideoProductionFragment fragment = this.fragment;
        // renderer still present: stop listening and recreate the preview
        if (fragment.previewRenderer != null) {
            // The listener is cleared before recreating, so this handler does not fire again for
            // that renderer. It acts on the fragment's current renderer, not necessarily the one
            // given at construction.
            fragment.previewRenderer.setListener(null);
            fragment.recreatePreview();
        }
    }
}
