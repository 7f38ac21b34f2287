/*
 * A seek bar drawn and measured as if turned a quarter turn, so it runs upward with the maximum at
 * the top. onMeasure and onSizeChanged swap width and height before handing them to the stock bar,
 * and onDraw rotates the canvas to match. Touches map the y coordinate inverted to progress and
 * keep the grab offset the same way the horizontal bar does, and the listener gets its callbacks
 * directly from onTouchEvent.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import lombok.Setter;

public class SeekBarVertical extends AppCompatSeekBar {

    public @Setter SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public int dragOffset;

    public SeekBarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas c) {
        // Rotated so that the bar runs from bottom to top
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then reports the result swapped back, so the view's
        // height becomes the bar's length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Repeats the swapped size pass so the stock bar places its thumb again for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int max = getMax();
        float value = getMax() * event.getY() / getHeight();
        // Inverted because y grows downward: with max 100 and height 400, y 100 gives value 25 and
        // change 75.
        int change = max - (int) value;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragOffset = change - getProgress();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Calls the superclass directly so the override's own size pass is skipped; the
                // size pass is run once on the next line.
                super.setProgress(change - dragOffset);
                onSizeChanged(getWidth(), getHeight(), getHeight(), getWidth());
                break;
        }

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

        return true;
    }

}
