/*
 * Draws two rounded vertical bars for the left and right audio levels. They are green normally and
 * red for PEAK_DISPLAY_TIME after a clip. onAudioLevelCalculated only stores the levels and the
 * clip flag. A main-looper Handler posts DelayedTask objects, starting on attach and on focus
 * gain; losing focus or detaching removes them. onDraw clamps each level and calls drawBar once
 * per bar. onSizeChanged must run first, because it sets barBounds.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import unnamed.DelayedTask;

public class AudioLevelsIndicatorView extends View implements AudioEncoder.AudioLevelListener {

    /**
     * Serves as the bar width and as the corner radius, so each bar has fully rounded ends.
     */
    public static final int barRadius = ResourcesUtils.getDimen(R.dimen.horizon_line_margin);
    public static final int semiTransparentWhite = ResourcesUtils.getColor(R.color.semi_transparent_white);
    public static final long frameInterval = TimeUnit.SECONDS.toMillis(1L) / 30L;


    public final Paint barPaint;
    public final float[] levels;

    public Handler audioLevelsHandler;
    public RectF barBounds;
    public long peakTimestamp;
    public int channelCount = 1;
    public boolean peakDetected;

    public AudioLevelsIndicatorView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        barPaint = new Paint();
        barPaint.setColor(semiTransparentWhite);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(ResourcesUtils.getDimen(R.dimen.line_width));
        barPaint.setAntiAlias(true);
        barPaint.setFilterBitmap(true);

        levels = new float[2];
        Arrays.fill(levels, 0f);
    }


    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Gaining focus posts a new task. Unlike the other view, the handler is kept after
        // callbacks are removed, so it does not act as a running flag.
        if (!hasWindowFocus) {
            resetInvalidateAction();
        } else {
            invalidateAudioLevels();
        }
    }

    private Handler getAudioLevelsHandler() {
        if (audioLevelsHandler == null) {
            audioLevelsHandler = new Handler(Looper.getMainLooper());
        }
        return audioLevelsHandler;
    }

    public void invalidateAudioLevels() {
        getAudioLevelsHandler().postDelayed(new DelayedTask(this, 6), frameInterval);
    }


    public void resetInvalidateAction() {
        getAudioLevelsHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Float.compare treats NaN as larger than any value, so a NaN level becomes ViewUtils.VISIBLE.
     */
    public static float clampUnit(float value) {
        if (Float.compare(value, ViewUtils.VISIBLE) > 0) {
            value = ViewUtils.VISIBLE;
        } else if (Float.compare(ViewUtils.INVISIBLE, value) > 0) {
            value = ViewUtils.INVISIBLE;
        }

        return value;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (levels != null) {
            float valL;
            float valR;

            // Mono fills both bars from channel 0. The second bar is shifted by 1.5 × barRadius,
            // which leaves a gap of half a bar width.
            if (channelCount == 1) {
                valL = clampUnit(levels[0]);
                drawBar(canvas, 0, valL);
                drawBar(canvas, (int) (barRadius * 1.5f), valL);
            } else {
                valL = clampUnit(levels[0]);
                valR = clampUnit(levels[1]);
                drawBar(canvas, 0, valL);
                drawBar(canvas, (int) (barRadius * 1.5f), valR);
            }
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The track spans x from barRadius to 2 × barRadius, and y from 0 to h - barRadius.
        barBounds = new RectF(barRadius, 0, barRadius * 2, h - barRadius);
    }

    /**
     * Draws a vertical bar which represents audio level.
     *
     * @param canvas an instance of {@link Canvas}
     * @param offset offset
     * @param level audio level between 0 - 1 - e.g. 0.60f;
     */
    public final void drawBar(final Canvas canvas, final int offset, final float level) {
        // drawBar runs twice per frame. The first call turns the clip flag into a timestamp, and
        // the second call falls inside the hold window, so both bars turn red together.
        if (peakDetected || (peakTimestamp > 0 && System.currentTimeMillis() - peakTimestamp <= AttentionIndicatorView.PEAK_DISPLAY_TIME)) {
            if (peakDetected) {
                peakTimestamp = System.currentTimeMillis();
            }

            peakDetected = false;
        } else {
            peakTimestamp = 0;
        }

        barPaint.setColor(semiTransparentWhite);

        canvas.drawRoundRect(offset + barBounds.left, barBounds.top, offset + barBounds.right, barBounds.bottom, barRadius, barRadius, barPaint);

        // The fill grows up from the bottom. For example, a track height of 192 px and a level of
        // 0.5 give a 96 px fill.
        float barHeight = barBounds.height() * level;

        if (peakTimestamp > 0) {
            barPaint.setColor(Color.RED);
        } else {
            barPaint.setColor(Color.GREEN);
        }

        canvas.drawRoundRect(offset + barBounds.left, barBounds.bottom - barHeight, offset + barBounds.right, barBounds.bottom, barRadius, barRadius, barPaint);
    }

    @Override
    public void onAudioLevelCalculated(final float leftAvg, final float rightAvg, final boolean clipping, final int numChannels) {
        channelCount = numChannels;
        levels[0] = leftAvg;
        levels[1] = rightAvg;

        // This overwrites the earlier flag. A clip counts only if it is still set when the next
        // frame draws.
        peakDetected = clipping;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidateAudioLevels();
    }

    @Override
    public void onDetachedFromWindow() {
        resetInvalidateAction();

        super.onDetachedFromWindow();
    }


}
