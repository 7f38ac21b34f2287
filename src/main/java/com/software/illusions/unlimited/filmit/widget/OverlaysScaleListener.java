/*
 * Resizes the selected overlay with a pinch. onScaleBegin seeds currentScale from the graphic's
 * size, or declines the pinch when nothing is selected. Each onScale then multiplies in the step
 * factor and clamps the result to 0..2. The graphic gets that value rounded to two decimals, and
 * the overlays listener is told.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.view.ScaleGestureDetector;

import com.software.illusions.unlimited.filmit.utils.MathUtils;

/**
 * An adapter for overlays scaling
 */
public final class OverlaysScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Running product of the scale factors, unrounded, so rounding does not build up across steps.
     */
    public float currentScale;
    public final OverlaysView overlaysView;

    public OverlaysScaleListener(OverlaysView overlaysView) {
        this.overlaysView = overlaysView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        if (overlaysView.selectedGraphic == null) return false;
        // Example: size 1.2 with factors 1.5 then 1.25 gives 1.8, then 2.25, which is clamped to
        // 2.
        currentScale *= detector.getScaleFactor();
        if (currentScale > 2f) {
            currentScale = 2f;
        } else if (currentScale < 0f) {
            currentScale = 0f;
        }
        overlaysView.selectedGraphic.setSize(MathUtils.round(currentScale, 2));
        if (overlaysView.listener != null) {
            overlaysView.listener.onOverlayConfigurationChanged(overlaysView.selectedGraphic);
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        if (overlaysView.selectedGraphic == null) {
            return false;
        }
        currentScale = overlaysView.selectedGraphic.getSize();
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // do nothing
    }

}
