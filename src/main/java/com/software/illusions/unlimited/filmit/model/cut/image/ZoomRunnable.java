/*
 * Animates a TouchImageView's zoom by reposting itself on each frame. Each run finds the zoom the
 * curve has reached at the elapsed time and passes scaleAt the ratio between that value and the
 * view's current zoom, so rounding errors do not build up over the steps. The view's touchMode
 * stays ANIMATE_ZOOM from construction until the last step.
 */
package com.software.illusions.unlimited.filmit.model.cut.image;

import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import unnamed.TouchMode;

/**
 * Animates the zoom of a TouchImageView to targetZoom around a focus point over ZOOM_TIME ms,
 * one step per animation frame.
 */
public final class ZoomRunnable implements Runnable {
    public static final float ZOOM_TIME = 300f;

    public final TouchImageView view;
    public final float startZoom;
    public final float targetZoom;
    public final float focusX;
    public final float focusY;
    public final boolean stretchImageToSuper;
    public final long startTime;
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public ZoomRunnable(TouchImageView view, float targetZoom, float focusX, float focusY, boolean stretchImageToSuper) {
        this.view = view;
        this.startZoom = view.currentZoom;
        this.targetZoom = targetZoom;
        this.focusX = focusX;
        this.focusY = focusY;
        this.stretchImageToSuper = stretchImageToSuper;
        this.startTime = SystemClock.uptimeMillis();
        TouchImageView.setTouchMode(view, TouchMode.ANIMATE_ZOOM);
    }

    @Override
    public void run() {
        // t goes from 0 to 1 over ZOOM_TIME ms: 150 ms in gives 0.5, where the curve is also 0.5,
        // so a zoom from 1 to 3 is at 2.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / ZOOM_TIME);
        float zoom = startZoom + interpolator.getInterpolation(t) * (targetZoom - startZoom);
        // A ratio is passed because scaleAt multiplies; clamping inside scaleAt can leave the
        // final zoom short of the target.
        view.scaleAt(zoom / view.currentZoom, focusX, focusY, stretchImageToSuper);
        if (view.touchImageViewListener != null) {
            view.touchImageViewListener.onMove();
        }
        // The step where t reaches 1 ends the animation and clears the mode, which lets a new drag
        // or double tap start.
        if (t < 1f) {
            view.postOnAnimation(this);
        } else {
            TouchImageView.setTouchMode(view, TouchMode.NONE);
        }
    }
}
