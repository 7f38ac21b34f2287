package com.software.illusions.unlimited.filmit.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An adapter for crop rect dragging
 */
public final class VideoCropGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final VideoCropView view;

    public VideoCropGestureListener(VideoCropView view) {
        this.view = view;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // A drag moves the rect only when it starts inside it. Coordinates are normalized to the
        // view size, as the rect is.
        view.dragging = view.cropRect.contains(event.getX() / (float) view.getWidth(), event.getY() / (float) view.getHeight());
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // Multi-finger gestures are left to the scale detector.
        if (event2.getPointerCount() > 1) {
            return false;
        }
        if (view.dragging) {
            // The distances are the previous minus the current position, so the rect moves by
            // their negation.
            view.cropRect.offset(-distanceX / (float) view.getWidth(), -distanceY / (float) view.getHeight());
            VideoCropView.validateCropRect(view.cropRect);
            if (view.listener != null) {
                view.listener.onCropRectChanged(view.cropRect);
            }
        }
        return true;
    }
}
