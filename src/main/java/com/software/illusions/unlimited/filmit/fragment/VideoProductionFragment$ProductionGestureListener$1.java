package com.software.illusions.unlimited.filmit.fragment;

import android.view.MotionEvent;

import unnamed.Interpolator2;

/**
 * Defers the metering change until the popup closes, so only the last selection is applied.
 */
class VideoProductionFragment$ProductionGestureListener$1 extends PopupMenuFragment.Listener {
    /**
     * Zero, the field default, means nothing was picked; onPopupClosed then applies nothing.
     */
    public int meteringMode;
    public final VideoProductionFragment.ProductionGestureListener outer;
    public final MotionEvent event;

    public VideoProductionFragment$ProductionGestureListener$1(VideoProductionFragment.ProductionGestureListener productiongesturelistener, MotionEvent motionevent) {
        super();
        outer = productiongesturelistener;
        event = motionevent;
    }

    @Override
    public final void onPopupClosed() {
        if (meteringMode == 0) {
            return;
        } else {
            VideoProductionFragment.applyMeteringMode(outer.fragment, event, meteringMode);
            return;
        }
    }

    @Override
    public final void onPopupMenuItemSelected(int i, String s) {
        meteringMode = Interpolator2.values(4)[outer.fragment.camera.getMeteringModeFullList(s)];
    }
}
