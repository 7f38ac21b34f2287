/*
 * Interprets touch gestures on the camera preview of a VideoProductionFragment. A long press opens
 * a popup of metering modes and applies the chosen one at the press point when the popup closes. A
 * one-finger scroll sets a swiped flag once it travels past a threshold, and multi-finger scrolls,
 * taps and flings are left unconsumed.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;

import unnamed.Interpolator2;

public final class ProductionGestureListener implements GestureDetector.OnGestureListener {

    /**
     * This flag latches as soon as any scroll event has more than one pointer, and each new down
     * event clears it.
     */
    public boolean multiTouch;
    /**
     * Never reset in this class, so once set it stays true.
     */
    public boolean swiped;
    public final int touchSlop;
    public final VideoProductionFragment fragment;

    public ProductionGestureListener(VideoProductionFragment fragment) {
        this.fragment = fragment;
        float focusRadius = ResourcesUtils.getDimen(R.dimen.focus_view_radius);
        // The threshold is 1.625 focus radii; for example, a 40 px radius gives 65 px.
        this.touchSlop = (int) (1.625f * focusRadius);
        multiTouch = false;
        swiped = false;
    }

    @Override
    public final boolean onDown(MotionEvent e1) {
        multiTouch = false;
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e1) { }

    @Override
    public final boolean onSingleTapUp(MotionEvent e1) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e1) {
        VideoProductionFragment fragment = this.fragment;
        ArrayList<String> meteringModes = fragment.camera.getMeteringModeSelectorList();
        if (meteringModes.isEmpty()) {
            return;
        }
        AnimationFragment popupMenu = PopupMenuFragment.newInstance(meteringModes, fragment.cameraPreview,
                new PopupMenuFragment.Listener() {
                    // Zero means nothing has been selected, so closing the popup without a
                    // selection applies nothing.
                    public int meteringMode;

                    @Override
                    public void onPopupClosed() {
                        if (meteringMode != 0) {
                            VideoProductionFragment.applyMeteringMode(ProductionGestureListener.this.fragment, e1, meteringMode);
                        }
                    }

                    @Override
                    public void onPopupMenuItemSelected(int i, String s) {
                        // The chosen label maps to an index in the camera's full metering list,
                        // and that index picks an element of Interpolator2.values(4). The mode is
                        // applied only when the popup closes.
                        meteringMode = Interpolator2.values(4)[ProductionGestureListener.this.fragment.camera.getMeteringModeFullList(s)];
                    }
                })
                .addRevealPoint(e1, fragment.cameraPreview);
        fragment.addChildFragment(popupMenu);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
        if (!multiTouch) {
            multiTouch = e2.getPointerCount() > 1;
        }
        if (multiTouch) {
            return false;
        }
        // A null start or current event leaves the scroll unconsumed.
        if (e1 != null && e2 != null) {
            if (!swiped) {
                // Swipe distance is measured along X in portrait and along Y in landscape
                if (fragment.isPortraitOrientation()) {
                    // In portrait, a 70 px horizontal drag against a 65 px threshold sets swiped,
                    // while vertical movement alone never does.
                    swiped = Math.abs(e1.getX() - e2.getX()) >= touchSlop;
                } else {
                    swiped = Math.abs(e1.getY() - e2.getY()) >= touchSlop;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
        return false;
    }
}
