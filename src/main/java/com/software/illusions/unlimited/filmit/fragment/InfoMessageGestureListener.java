/*
 * Handles gestures on the info message. A tap or a slow fling acts as a click on the message,
 * while a fast horizontal fling slides it sideways by the root view's width in the fling's
 * direction.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class InfoMessageGestureListener implements GestureDetector.OnGestureListener {

    public final UiFragment fragment;

    public InfoMessageGestureListener(UiFragment fragment){ this.fragment = fragment; }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is needed for the GestureDetector to deliver the later tap,
        // scroll and fling callbacks.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        fragment.infoMessageView.performClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings under 3000 px/s horizontally count as a click. A velocityX of -2500 clicks, and
        // 3500 slides the message right by the root view's width.
        if (Math.abs(velocityX) < 3000f) {
            fragment.infoMessageView.performClick();
            return true;
        }

        int direction = (velocityX > 0 ? fragment.rootView.getWidth()
                                       : -fragment.rootView.getWidth());
        fragment.infoMessageView
                .animate()
                .translationX(direction)
                .start();
        return true;
    }
}
