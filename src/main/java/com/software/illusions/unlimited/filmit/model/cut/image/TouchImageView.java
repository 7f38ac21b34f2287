/*
 * Zoomable, pannable image view driven by one matrix. resetZoom builds a fitted, centred base
 * matrix, and later changes are posted on top of it. scaleAt scales around a focus point, and a
 * drag translates; both are followed by fixTranslation and setImageMatrix. currentZoom tracks the
 * factor relative to the fitted state. touchMode keeps a drag or double tap from starting while
 * another mode, such as a ZoomRunnable animation, is set. The listener hears onMove after drags
 * and after animation steps.
 */
package com.software.illusions.unlimited.filmit.model.cut.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.TouchMode;

/**
 * Image view with pinch zoom, drag and double-tap zoom. At zoom 1 the image fits the view
 * (centred); the zoom stays between minScale and maxScale, overshooting a little during a pinch.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Factors applied to the limits while stretching: with limits 1 and 3, the zoom may range from
     * 0.75 to 3.75 for a time.
     */
    public static final float SUPER_MIN_MULTIPLIER = 0.75f;
    public static final float SUPER_MAX_MULTIPLIER = 1.25f;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    /**
     * Changed in place and handed to setImageMatrix after each change, so the view shows the new
     * transform.
     */
    public final Matrix imageMatrix = new Matrix();
    public final float[] matrixValues = new float[9];
    public final PointF lastTouch = new PointF();
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public TouchMode touchMode = TouchMode.NONE;
    public OnTouchImageViewListener touchImageViewListener;

    /**
     * Relative to the fitted size rather than an absolute scale; resetZoom sets it back to 1.
     */
    public float currentZoom = 1f;
    public float minScale = 1f;
    public float maxScale = 3f;
    public int viewWidth;
    public int viewHeight;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap while another mode is set, such as a running zoom animation, is
                // ignored.
                if (touchMode != TouchMode.NONE) {
                    return false;
                }
                // Toggles the zoom: at minScale, within 0.1%, it goes to maxScale, and otherwise
                // it goes back to minScale; the tolerance absorbs float drift from repeated
                // multiplication.
                float targetZoom = Math.abs(currentZoom - minScale) < minScale * 0.001f ? maxScale : minScale;
                // Posted rather than run, so the first step comes on the next animation frame; the
                // ZoomRunnable constructor has already set ANIMATE_ZOOM.
                postOnAnimation(new ZoomRunnable(TouchImageView.this, targetZoom, e.getX(), e.getY(), false));
                return true;
            }
        });
    }

    public static void setTouchMode(TouchImageView view, TouchMode mode) {
        view.touchMode = mode;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable discards the previous pan and zoom.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        resetZoom();
    }

    /**
     * Fits the drawable into the view, centred, at zoom 1.
     */
    public void resetZoom() {
        Drawable drawable = getDrawable();
        currentZoom = 1f;
        // Without a drawable, a view size or an intrinsic size, the matrix is left as it is while
        // currentZoom is still reset; the fit is done on the next onSizeChanged or
        // setImageDrawable.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        // The fit uses the smaller ratio: a 2000x1000 drawable in a 1000x1000 view gets scale 0.5,
        // then a vertical offset of 250 centres it.
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    /**
     * Multiplies the zoom by deltaScale around the focus point. With stretchImageToSuper the zoom
     * may go a little past the limits (it is animated back when the pinch ends).
     */
    public void scaleAt(double deltaScale, float focusX, float focusY, boolean stretchImageToSuper) {
        float lowerScale = stretchImageToSuper ? minScale * SUPER_MIN_MULTIPLIER : minScale;
        float upperScale = stretchImageToSuper ? maxScale * SUPER_MAX_MULTIPLIER : maxScale;
        float originalZoom = currentZoom;
        // When clamped, deltaScale is recomputed so the matrix scales only up to the limit: zoom
        // 2.8 times 1.2 with a maximum of 3 becomes a delta of 3/2.8, about 1.071.
        currentZoom *= (float) deltaScale;
        if (currentZoom > upperScale) {
            currentZoom = upperScale;
            deltaScale = upperScale / originalZoom;
        } else if (currentZoom < lowerScale) {
            currentZoom = lowerScale;
            deltaScale = lowerScale / originalZoom;
        }
        // Scaling about the focus keeps that screen point fixed, unless fixTranslation then shifts
        // the image to close a gap.
        imageMatrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        fixTranslation();
        setImageMatrix(imageMatrix);
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at its edges.
     */
    public void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        imageMatrix.getValues(matrixValues);
        // The x scale serves both sides because only uniform scales are applied.
        float scale = matrixValues[Matrix.MSCALE_X];
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fixX = getFixTranslation(transX, viewWidth, imageWidth);
        float fixY = getFixTranslation(transY, viewHeight, imageHeight);
        if (fixX != 0 || fixY != 0) {
            imageMatrix.postTranslate(fixX, fixY);
        }
    }

    public static float getFixTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // A smaller side is centred by moving trans to (view - content) / 2: view 1000,
            // content 600 and trans 50 give a correction of 150.
            return (viewSize - contentSize) / 2f - trans;
        }
        // A larger side must satisfy view - content <= trans <= 0 so no gap shows: view 1000,
        // content 1500 and trans -700 are corrected by 200 to -500.
        float minTrans = viewSize - contentSize;
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see each event first, so a double tap can change touchMode before the
        // switch below reads it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                if (touchMode == TouchMode.NONE) {
                    touchMode = TouchMode.DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves pan; with more fingers down the move is left to the scale
                // detector.
                if (touchMode == TouchMode.DRAG && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    fixTranslation();
                    setImageMatrix(imageMatrix);
                    lastTouch.set(event.getX(), event.getY());
                    if (touchImageViewListener != null) {
                        touchImageViewListener.onMove();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Only DRAG is cleared here; ZoomRunnable clears ANIMATE_ZOOM itself when it finishes.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TouchMode.DRAG) {
                    touchMode = TouchMode.NONE;
                }
                break;
        }
        // Always consumes the event so the whole gesture keeps arriving.
        return true;
    }
}
