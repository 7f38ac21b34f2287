/*
 * Reacts to overlay changes on the merge screen, where only configuration changes of graphic
 * overlays do anything. These push the new configuration to the renderer, trigger a redraw, and
 * refresh the UI of the child fragment that Interpolator2.getFromEnd(1, ...) returns, if that is
 * an AddOverlayFragment.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;

import java.util.List;

import unnamed.Interpolator2;

public final class MergeOverlaysListener implements OverlaysView.Listener {

    public final MergeVideoFragment fragment;

    public MergeOverlaysListener(MergeVideoFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDrawingChanged(Bitmap bitmap) {
    }

    @Override
    public void onEditFinished() {
    }

    @Override
    public void onOverlayConfigurationChanged(Overlay overlay) {
        if (overlay instanceof OverlayGraphic) {
            fragment.videoWithOverlaysRenderer.updateOverlayConfiguration(overlay.toGraphic());
            fragment.videoWithOverlaysRenderer.redraw();

            List toolbar = this.fragment.getChildFragmentManager().getFragments();
            // The empty check comes first, so the lookup runs only on a non-empty list of child
            // fragments.
            if (!toolbar.isEmpty()) {
                Object obj = Interpolator2.getFromEnd(1, toolbar);
                if (obj instanceof AddOverlayFragment) {
                    ((AddOverlayFragment)obj).updateUi();
                }
            }
        }
    }
}
