/*
 * Holds crop rectangles over a fitted image and routes touches to them. On layout, the current
 * image matrix is pushed into every HighlightView so their screen rectangles follow the image.
 * Drawing paints the image first and then each rectangle. On touch-down, the first rectangle whose
 * getHit reports a grab is chosen, and its edge mask and touch point are kept; later moves feed
 * incremental deltas to handleMotion until up or cancel resets this state.
 */
package com.software.illusions.unlimited.filmit.model.cut.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * Shows the image to crop (fitted and centred) with its crop rectangles (mHighlightViews) on top;
 * dragging moves a rectangle or resizes it by the grabbed edges.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * Checked in list order on touch-down, so where rectangles overlap the earliest added one
     * takes the gesture.
     */
    public final ArrayList<HighlightView> mHighlightViews = new ArrayList<>();
    public HighlightView mMotionHighlightView;
    public int mMotionEdge = HighlightView.GROW_NONE;
    public float mLastX;
    public float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Drops the image; the rectangles are cleared by the owner.
     */
    public void clear() {
        setImageDrawable(null);
    }

    public void add(HighlightView highlightView) {
        mHighlightViews.add(highlightView);
        invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // super lays the view out and rebuilds the fit matrix, so the rectangles are remapped
        // after it; doing it first would map them with the old matrix.
        boolean changed = super.setFrame(l, t, r, b);
        for (HighlightView hv : mHighlightViews) {
            hv.setMatrix(getImageMatrix());
        }
        return changed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        mMotionEdge = edge;
                        mMotionHighlightView = hv;
                        mLastX = event.getX();
                        mLastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionHighlightView != null) {
                    // Deltas are measured from the previous move, not from the down, so the last
                    // point is updated after each step; moves at x 100, 110, 125 send dx 10 and
                    // then 15.
                    mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotionHighlightView = null;
                mMotionEdge = HighlightView.GROW_NONE;
                break;
        }
        // Always consumes the event, so move and up keep arriving for the gesture even when the
        // down missed every rectangle.
        return true;
    }
}
