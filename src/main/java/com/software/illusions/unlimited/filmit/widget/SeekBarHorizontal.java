/*
 * A horizontal seek bar that can paint a highlighted range behind its track and that moves
 * progress by a relative drag instead of jumping to the touch point. setRange turns fractions of
 * the track into pixel bounds in selectionRect, and onDraw paints that range before the stock bar
 * so the track and thumb sit on top of it. onTouchEvent records the gap between the press and the
 * current progress, keeps that gap while dragging, and sends start, change and stop events to
 * seekBarChangeListener itself.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import lombok.Setter;

public class SeekBarHorizontal extends AppCompatSeekBar {

    /**
     * Receives the touch callbacks that onTouchEvent raises by hand; it may stay null, and then no
     * callbacks are sent.
     */
    public @Setter SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public @Setter boolean drawSelection = false;

    public final RectF selectionRect = new RectF(0, 0 ,0 ,0);
    public final DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10}, 0);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Gap in progress units between where the press landed and the progress at that moment, set on
     * ACTION_DOWN and subtracted on every later move.
     */
    public int dragOffset;

    public SeekBarHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ResourcesUtils.getColor(R.color.semi_transparent_white));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(ResourcesUtils.getDimen(R.dimen.divider));
    }

    /**
     * start and end are fractions of the width between the paddings, and a negative start hides
     * the selection. Example: width 220, paddings 10 each, start 0.25 and end 0.5 give a rect from
     * x 60 to x 110 spanning the full height. The bounds come from the current size, so they must
     * be set again if the view is resized.
     */
    public void setRange(float start, float end) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        drawSelection = start >= 0;
        selectionRect.set(getPaddingLeft() + start * width, 0, getPaddingLeft() + end * width, getHeight());
        invalidate();
    }

    @Override
    public synchronized void onDraw(Canvas c) {
        if (drawSelection) {
            // An empty range is drawn as a dashed marker line
            if (selectionRect.width() == 0) {
                paint.setPathEffect(dashPathEffect);
                c.drawLine(selectionRect.left, selectionRect.top, selectionRect.left, selectionRect.bottom, paint);
            } else {
                paint.setPathEffect(null);
                c.drawRect(selectionRect, paint);
            }
        }

        // Drawn after the selection so the track and thumb paint over the highlighted range.
        super.onDraw(c);
    }

    public void setProgressColor(@ColorInt int colorInt) {
        setProgressTintList(ColorStateList.valueOf(colorInt));
        setProgressTintMode(PorterDuff.Mode.ADD);
        setProgressBackgroundTintList(ColorStateList.valueOf(colorInt));
        setThumbTintList(ColorStateList.valueOf(colorInt));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        float max = getMax();
        // The touch x is mapped over the full view width, padding included: with max 100 and width
        // 400, x 200 gives 50.
        int change = (int) (max * event.getX() / getWidth());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture over once the drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Holds the grab point so the thumb does not jump: with progress 30 and a press
                // mapping to 50, dragOffset is 20, and a move mapping to 60 then sets progress 40.
                dragOffset = change - getProgress();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                setProgress(change - dragOffset);
                break;
        }

        if (seekBarChangeListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    seekBarChangeListener.onStartTrackingTouch(this);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    seekBarChangeListener.onStopTrackingTouch(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    seekBarChangeListener.onProgressChanged(this, getProgress(), true);
                    break;
            }
        }

        // Every event is consumed while the bar is enabled, so the stock SeekBar touch handling
        // never runs.
        return true;
    }
}
