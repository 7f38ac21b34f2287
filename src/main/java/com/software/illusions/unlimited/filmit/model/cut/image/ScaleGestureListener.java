/*
 * Turns pinch gestures from ScaleGestureDetector into zoom changes on a TouchImageView. When
 * scaling begins, the view's touch mode switches to ZOOM. Each scale step zooms around the pinch
 * focus and notifies the view's listener. When scaling ends, the mode drops back to NONE, and a
 * zoom left outside the allowed bounds is animated back.
 */
package com.software.illusions.unlimited.filmit.model.cut.image;

import android.view.ScaleGestureDetector;

import unnamed.TouchMode;

public final class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final TouchImageView touchImageView;

    public ScaleGestureListener(TouchImageView touchImageView) {
        super();
        this.touchImageView = touchImageView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        double scaleFactor = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();

        // Applies the detector's per-step factor at the focus point. Returning true below tells
        // the detector the step is consumed, so the next factor is measured from here.
        touchImageView.scaleAt(scaleFactor, focusX, focusY, true);

        // Notify the listener about the move.
        if (touchImageView.touchImageViewListener != null) {
            touchImageView.touchImageViewListener.onMove();
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        TouchImageView.setTouchMode(touchImageView, TouchMode.ZOOM);

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        TouchImageView.setTouchMode(touchImageView, TouchMode.NONE);

        float targetZoom = touchImageView.currentZoom;
        boolean zooming = false;

        // Only an out-of-range zoom is corrected: with maxScale 3 and currentZoom 3.4 the target
        // becomes 3, while a zoom inside the bounds posts nothing.
        if (touchImageView.currentZoom > touchImageView.maxScale) {
            targetZoom = touchImageView.maxScale;
            zooming = true;
        } else if (touchImageView.currentZoom < touchImageView.minScale) {
            targetZoom = touchImageView.minScale;
            zooming = true;
        }

        if (zooming) {
            touchImageView.postOnAnimation(new ZoomRunnable(touchImageView, targetZoom, touchImageView.viewWidth / 2, touchImageView.viewHeight / 2, true));
        }
    }
}
