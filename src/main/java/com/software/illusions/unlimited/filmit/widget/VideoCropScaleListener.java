package com.software.illusions.unlimited.filmit.widget;

import android.view.ScaleGestureDetector;

/**
 * An adapter for crop rect scaling
 */
public final class VideoCropScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    public final VideoCropView view;

    public VideoCropScaleListener(VideoCropView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // A factor of 1.1 grows the rect by 10% around its centre; validation keeps it between
        // half and the full frame.
        VideoCropView.expandRect(view.cropRect, detector.getScaleFactor() - 1f);
        VideoCropView.validateCropRect(view.cropRect);
        if (view.listener != null) {
            view.listener.onCropRectChanged(view.cropRect);
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // do nothing
    }
}
