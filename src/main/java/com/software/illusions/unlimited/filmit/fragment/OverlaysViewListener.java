/*
 * Passes overlay view events to the overlays fragment. A configuration change on an OverlayGraphic
 * first refreshes the fullscreen and cut buttons. Every configuration change is then forwarded to
 * the fragment's listener when one is set. A finished edit refreshes the child UI, and drawing
 * changes are ignored.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;

public final class OverlaysViewListener implements OverlaysView.Listener {

    public final OverlaysFragment fragment;

    public OverlaysViewListener(OverlaysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOverlayConfigurationChanged(Overlay overlay) {
        OverlaysFragment fragment = this.fragment;
        // Only graphic overlays have fullscreen and cut buttons to update; other overlay types
        // skip straight to the listener.
        if (overlay instanceof OverlayGraphic) {
            OverlayGraphic graphic = (OverlayGraphic) overlay;
            // update buttons
            fragment.updateFullscreenButton(graphic);
            fragment.updateCutButton(graphic);
        }
        // A missing listener only drops the forward; the button updates above have already run.
        AddOverlayFragment.Listener listener = fragment.listener;
        if (listener != null) {
            listener.onOverlayConfigurationChanged(overlay);
        }
    }

    @Override
    public void onEditFinished() {
        OverlaysFragment fragment = this.fragment;
        fragment.updateChildUi();
    }

    @Override
    public void onDrawingChanged(Bitmap drawing) {

    }
}
