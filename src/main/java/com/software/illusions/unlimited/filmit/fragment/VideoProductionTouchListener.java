/*
 * Touch listener for the production screen that routes each event to the fragment's touch handler.
 * When a camera is set and the handler accepts the event, the gesture and scale detectors get it
 * first. The listener returns true on every call, so the view consumes the touch even with no
 * camera.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class VideoProductionTouchListener implements View.OnTouchListener {

    public final VideoProductionFragment fragment;

    public VideoProductionTouchListener(VideoProductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        VideoProductionFragment fragment = this.fragment;
        // With no camera, the event goes to no handler but is still consumed.
        if (fragment.camera != null) {
            if (fragment.touchHandler.canHandleTouches(event)) {
                // pass the event to the gesture detectors as well
                fragment.gestureDetector.onTouchEvent(event);
                fragment.scaleGestureDetector.onTouchEvent(event);
            }
            // touchHandler gets every event while a camera is set, whatever canHandleTouches
            // returned.
            fragment.touchHandler.onTouchEvent(event);
        }
        return true;
    }

}
