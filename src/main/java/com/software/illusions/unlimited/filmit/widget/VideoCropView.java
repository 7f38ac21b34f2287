/*
 * Draws a movable crop rect over its child views, in fractions of the view size, with the outside
 * shaded and the inside framed. Paints, the full-frame starting rect and both gesture detectors
 * are created in onAttachedToWindow, so the view needs to be attached before it draws or takes
 * touches. Each touch goes first to the gesture detector, and to the scale detector only when the
 * gesture detector does not consume it. The detectors' listeners get this view. setTouchesState
 * switches between an accent border with touch handling and a gray border without it.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * VideoCropView provides an adjustable rect for cropping video frame.
 * The purpose is to give user a possibility to choose an area of a video/photo frame.
 */
public class VideoCropView extends FrameLayout implements View.OnTouchListener {

    /**
     * A listener interface for event of crop rect changed
     */
    public interface Listener {

        /**
         * Called when crop rect changed
         *
         * @param cropRect the crop rect
         */
        void onCropRectChanged(RectF cropRect);

    }

    public static final int dividerWidth = ResourcesUtils.getDimen(R.dimen.divider);
    public static final int accentColor = ResourcesUtils.getColor(R.color.colorAccent);
    public static final int grayColor = ResourcesUtils.getColor(R.color.color_accent_gray);
    @Getter
    public RectF cropRect;
    public Paint borderPaint;
    public Paint shadePaint;
    @Setter
    public Listener listener;
    public GestureDetectorCompat gestureDetector;
    public boolean touchesEnabled = true;
    public boolean dragging;
    public ScaleGestureDetector scaleDetector;

    public VideoCropView(@NonNull Context context) {
        super(context);
    }

    public VideoCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Grows the rect about its centre by the fraction expansion of its size; a negative value
     * shrinks it. Example: a 0.4 x 0.2 rect with expansion 0.25 gains 0.05 on the left and right
     * and 0.025 on the top and bottom.
     */
    public static void expandRect(RectF rect, float expansion) {
        final float right = rect.right;
        final float left = rect.left;
        final float bottom = rect.bottom;
        final float top = rect.top;
        final float dy = ((bottom - top) * expansion) / 2f;
        rect.top = top - dy;
        rect.bottom = bottom + dy;
        final float dx = ((right - left) * expansion) / 2f;
        rect.left = left - dx;
        rect.right = right + dx;
    }

    /**
     * Adjust the receiver's values as necessary to ensure that they are valid.
     *
     * @param rect The rect
     */
    public static void validateCropRect(RectF rect) {
        // Only width is tested, but height scales by the same factor. Example: width 1.2 gives
        // expansion -1/6, so the new width is 1.
        if (rect.width() > 1) {
            expandRect(rect, 1 / rect.width() - 1);
        } else if (rect.width() < 0.5f) {
            // Example: width 0.25 gives expansion 1, which doubles it to the minimum of 0.5.
            expandRect(rect, 0.5f / rect.width() - 1);
        }
        // Once the width is 1 or less, shifting the rect fixes any overflow on the right or left
        // without resizing it.
        if (rect.right > 1) {
            rect.offset(1 - rect.right, 0f);
        }
        if (rect.left < 0) {
            rect.offset(-rect.left, 0f);
        }
        if (rect.top < 0) {
            rect.offset(0f, -rect.top);
        }
        if (rect.bottom > 1) {
            rect.offset(0f, 1 - rect.bottom);
        }
        // Rounds each edge to three decimals.
        rect.set(MathUtils.round(rect.left, 3), MathUtils.round(rect.top, 3),
                MathUtils.round(rect.right, 3), MathUtils.round(rect.bottom, 3));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach resets the crop to the full frame.
        cropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ResourcesUtils.getColor(R.color.colorAccent));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dividerWidth * 2);
        borderPaint.setFilterBitmap(true);
        borderPaint.setDither(true);
        updateAppearance();
        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setColor(ResourcesUtils.getColor(R.color.semi_transparent_black));
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setFilterBitmap(true);
        shadePaint.setDither(true);
        // Applies a touch state that was set before the paints existed.
        setTouchesState(touchesEnabled);
        // A FrameLayout skips onDraw by default, and the shade and border are drawn there.
        setWillNotDraw(false);
        setOnTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getContext(), new VideoCropGestureListener(this));
        scaleDetector = new ScaleGestureDetector(getContext(), new VideoCropScaleListener(this));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The left and right strips span the full height. The top and bottom strips fill only the
        // space between them, so the corners are not shaded twice.
        canvas.drawRect(0, 0, Math.round(getWidth() * cropRect.left), getHeight(), this.shadePaint);
        canvas.drawRect(Math.round(getWidth() * cropRect.right), 0, getWidth(), getHeight(), this.shadePaint);
        canvas.drawRect(Math.round(getWidth() * cropRect.left), 0, Math.round(getWidth() * cropRect.right), Math.round(getHeight() * cropRect.top), this.shadePaint);
        canvas.drawRect(Math.round(getWidth() * cropRect.left), Math.round(getHeight() * cropRect.bottom), Math.round(getWidth() * cropRect.right), getHeight(), this.shadePaint);
        // The border is inset by dividerWidth, and its stroke is 2 * dividerWidth wide and centred
        // on its path, so the stroke's outer edge lies on the crop edges.
        canvas.drawRect(Math.round((getWidth() * cropRect.left) + dividerWidth), Math.round((getHeight() * cropRect.top) + dividerWidth),
                Math.round((getWidth() * cropRect.right) - dividerWidth), Math.round((getHeight() * cropRect.bottom) - dividerWidth), this.borderPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!gestureDetector.onTouchEvent(event)) {
            scaleDetector.onTouchEvent(event);
        }
        // Redraws on the next frame after every touch event.
        postInvalidateOnAnimation();
        return true;
    }

    public void setCropRect(RectF rect) {
        // Keeps the given rect without calling validateCropRect.
        cropRect = rect;
        invalidate();
    }

    public void setTouchesState(boolean state) {
        touchesEnabled = state;
        // Before attach there is no paint to update, so only the flag is kept.
        if (this.borderPaint == null) {
            return;
        }
        updateAppearance();
    }

    public final void updateAppearance() {
        if (touchesEnabled) {
            this.borderPaint.setColor(accentColor);
            setOnTouchListener(this);
        } else {
            this.borderPaint.setColor(grayColor);
            // Removing the listener means onTouch is not called at all while touches are disabled.
            setOnTouchListener(null);
        }
        invalidate();
    }

}
