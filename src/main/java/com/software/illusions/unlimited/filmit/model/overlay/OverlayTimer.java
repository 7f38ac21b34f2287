/*
 * Shows a countdown's time string as a text overlay, optionally inside a circular progress ring.
 * getLines swaps the parent's text for the Timer's time string, so the inherited renderText draws
 * it, and the override here centres that bitmap in a larger square under a background ring and an
 * arc that grows as the time runs down. prepareNextFrame creates the Timer from countdownTime when
 * absent, advances it while visible once its period has passed, and hides the overlay when getTime
 * reaches zero and shouldReset holds. While hidden it resets the Timer; a FrameUpdateTask is
 * queued only when something changed.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import unnamed.FrameUpdateTask;

public class OverlayTimer extends OverlayText {

    public static final int DEFAULT_MODE = 0;

    /**
     * Stroke width of both rings; the half width insets the arcs so the stroke stays inside the
     * bitmap.
     */
    private static final int IND_WIDTH = ResourcesUtils.getDimen(R.dimen.offset_default);

    private static final int IND_HALF_WIDTH = IND_WIDTH / 2;

    private transient Timer timer;

    /**
     * The two paints differ only in colour: the full background ring and the progress arc.
     */
    private transient Paint paintBac = new Paint(Paint.ANTI_ALIAS_FLAG);

    private transient Paint paint;

    @Getter
    @Setter
    private int countdownTime;

    @Getter
    @Setter
    private boolean showProgress;

    public OverlayTimer() {
        paintBac.setColor(ResourcesUtils.getColor(R.color.semi_transparent_black));
        paintBac.setStyle(Paint.Style.STROKE);
        paintBac.setStrokeWidth(IND_WIDTH);
        paintBac.setDither(true);
        paintBac.setStrokeJoin(Paint.Join.ROUND);
        paintBac.setStrokeCap(Paint.Cap.ROUND);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourcesUtils.getColor(R.color.color_accent_green));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(IND_WIDTH);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The Timer is transient and not copied; the copy builds its own on its first getTimer call.
     */
    public OverlayTimer copy(OverlayTimer dest) {
        super.copy(dest);
        dest.setCountdownTime(getCountdownTime());
        dest.setShowProgress(showProgress);
        return dest;
    }

    @Override
    public List<String> getLines(boolean visible) {
        // Reads the timer field directly, so prepareNextFrame or getTimer must have created it
        // before rendering.
        ArrayList<String> lines = new ArrayList<>(1);
        lines.add(timer.getTimeString());
        return lines;
    }

    public Timer getTimer() {
        if (timer == null) {
            reset();
        }
        return timer;
    }

    @Override
    public void prepareNextFrame(boolean visible) {
        timer = getTimer();
        boolean shouldUpdate = false;
        if (visible) {
            if (timer.isPeriodPassed()) {
                if (timer.getTime() <= 0 && timer.shouldReset()) {
                    changeVisibility(false);
                }
                else {
                    timer.handleTimeChange();
                    shouldUpdate = true;
                }
            }
        }
        else {
            // While hidden the frame is refreshed only if shouldReset held before the reset.
            shouldUpdate = timer.shouldReset();
            timer.reset();
        }
        if (shouldUpdate) {
            FilmItApp.runAsync(new FrameUpdateTask(visible, 3, this));
        }
    }

    @Override
    public Bitmap renderText(boolean visible) {
        Bitmap bmp = super.renderText(visible);
        // The ring is drawn only for a positive countdown, which also keeps the division below
        // away from zero.
        if (showProgress && getCountdownTime() > 0) {
            int width = bmp.getWidth();
            // Square side is the text width plus five ring widths, leaving room for the ring
            // around the centred text.
            int newWidth = width + (IND_WIDTH * 5);
            Bitmap progressBmp = Bitmap.createBitmap(newWidth, newWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(progressBmp);
            // Elapsed fraction times 360, drawn clockwise from -90 (twelve o'clock): countdown 60
            // with 15 left gives 270 degrees.
            int sweepAngle = (int) ((1.f - ((float)timer.getTime() / (float)getCountdownTime())) * 360);
            canvas.drawArc(IND_HALF_WIDTH, IND_HALF_WIDTH, newWidth - IND_HALF_WIDTH, newWidth - IND_HALF_WIDTH, 0, 360, false, paintBac);
            canvas.drawArc(IND_HALF_WIDTH, IND_HALF_WIDTH, newWidth - IND_HALF_WIDTH, newWidth - IND_HALF_WIDTH, -90, sweepAngle, false, paint);
            canvas.drawBitmap(bmp, (progressBmp.getWidth() / 2f) - (bmp.getWidth() / 2f), (progressBmp.getHeight() / 2f) - (bmp.getHeight() / 2f), textPaint);
            // The text bitmap is recycled once drawn; callers receive only the ring bitmap.
            bmp.recycle();
            return progressBmp;
        }
        return bmp;
    }

    public void reset() {
        timer = new Timer(countdownTime);
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        setCountdownTime(0);
        setShowProgress(false);
        timer = new Timer(0);
        // The parent text is filled from the timer so text-based members such as getDuration see a
        // string.
        setText(timer.getTimeString());
    }

    @Override
    public boolean hasText() {
        // The shown text always comes from the timer, so there is always something to draw.
        return true;
    }
}
