/*
 * Turns gestures on an OverlaysView into selecting, moving and drawing of overlays. Touch points
 * and scroll distances are divided by the view's width and height, so the overlay rects and the
 * stored last position are in view fractions. When hasResolution is true, every tap and show-press
 * clears the selection and hands touches to OverlaysView.drawOnTouch. Otherwise a show-press or
 * tap selects the overlay under the finger, and later scrolls move it. Selection, last position
 * and overlayTouched live on the shared OverlaysView and this listener. onDown must run first in
 * each gesture, since it resets the touched flag.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An adapter for overlays gestures
 */
public final class OverlaysGestureListener extends GestureDetector.SimpleOnGestureListener {

    // the overlay was touched by the user
    public boolean overlayTouched;
    public final OverlaysView overlaysView;

    public OverlaysGestureListener(OverlaysView overlaysView) {
        this.overlaysView = overlaysView;
    }

    /**
     * Compares the touch, converted to fractions, with the selected graphic's rect, so that rect
     * must also be in 0..1 units. Example: a touch at (300, 200) on a 600x400 view tests the point
     * (0.5, 0.5).
     */
    public final void updateTouchOnOverlay(MotionEvent event) {
        // check if the touch is on overlay
        if (overlaysView.selectedGraphic != null) {
            // determine where overlay was touched
            overlayTouched = overlaysView.selectedGraphic.getRectF().contains(event.getX() / (float) overlaysView.getWidth(), event.getY() / (float) overlaysView.getHeight());
        } else {
            // there is no overlay selected
            overlayTouched = false;
        }
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Cleared on every new gesture, so a drag only moves an overlay if this gesture started on
        // it.
        overlayTouched = false;
        if (overlaysView.hasResolution) {
            overlaysView.lastX = event.getX() / (float) overlaysView.getWidth();
            overlaysView.lastY = event.getY() / (float) overlaysView.getHeight();
        }
        // A graphic still selected from an earlier gesture can be dragged right away if this press
        // lands on it.
        updateTouchOnOverlay(event);
        // Returning true claims the gesture, so the detector keeps delivering scroll and tap
        // events.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        if (overlaysView.resetDrawingOnLongPress) {
            overlaysView.resetDrawing();
        }
    }

    @Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        if (event2.getPointerCount() > 1) {
            // Multi-finger movement is left to the scale detector.
            return false;
        }

        if (overlaysView.selectedGraphic != null) {
            if (overlayTouched) {
                // Distances are turned into view fractions, matching the rect units. Example:
                // distanceX 60 on a 600-wide view moves by 0.1.
                overlaysView.selectedGraphic.move(distanceX / (float) overlaysView.getWidth(), distanceY / (float) overlaysView.getHeight());
            }
            // The listener is told on every single-finger scroll while a graphic is selected, even
            // if the finger is not on it.
            if (overlaysView.listener != null) {
                overlaysView.listener.onOverlayConfigurationChanged(overlaysView.selectedGraphic);
            }
        } else if (overlaysView.hasResolution) {
            OverlaysView.drawOnTouch(overlaysView, event2);
        }
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
        // Selecting on show-press, before the finger lifts, lets a press-and-drag move an overlay
        // in the same gesture.
        overlaysView.selectedGraphic = overlaysView.hasResolution ? null : overlaysView.getOverlayOnTouch(event);
        updateTouchOnOverlay(event);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        overlaysView.selectedGraphic = overlaysView.hasResolution ? null : overlaysView.getOverlayOnTouch(event);
        if (overlaysView.hasResolution) {
            OverlaysView.drawOnTouch(overlaysView, event);
        }
        // True only when the tap selected an overlay; in drawing mode it is always false.
        return overlaysView.selectedGraphic != null;
    }

}
