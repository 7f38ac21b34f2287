/*
 * Draws a camera-framing overlay: grid lines at 37.5% and 62.5% of each side, a crosshair, two
 * side arcs, a two-channel audio meter on those arcs with clip, peak and limit marks, a tilt line,
 * and a roll horizon that turns green within one degree of level. DeviceRotationDetector calls
 * onAngleChanged and onTiltAngleChanged, which animate the roll and tilt values. The audio encoder
 * calls onAudioLevelCalculated, which only stores the values; onDraw reads them later. A
 * main-looper Handler posts DelayedTask objects every FRAME_INTERVAL. updateIndicators, window
 * focus and detach start or stop that handler and the detector. onSizeChanged must run before
 * drawing, because it sets arcBounds and the label positions.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.utils.DeviceRotationDetector;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import unnamed.AngleEvaluator;
import unnamed.AngleUpdateListener;
import unnamed.DelayedTask;

public class AttentionIndicatorView extends View implements DeviceRotationDetector.Listener, AudioEncoder.AudioLevelListener {

    public static final int HORIZON_LINE_MARGIN = ResourcesUtils.getDimen(R.dimen.horizon_line_margin);
    public static final int ACCENT_COLOR = ResourcesUtils.getColor(R.color.color_accent_semi_blue);
    public static final int SEMI_TRANSPARENT_WHITE = ResourcesUtils.getColor(R.color.semi_transparent_white);
    public static final int LABEL_OFFSET = ResourcesUtils.getDimen(R.dimen.offset_extra_large) + ResourcesUtils.getDimen(R.dimen.offset_large);
    public static final int ANIMATION_SPEED = ResourcesUtils.getDimen(R.dimen.horizon_line_animation_speed);
    public static final long MAX_TILT_ANGLE = 90;
    public static final long MAX_LEVEL_DISPLAY_TIME = 300;
    /**
     * Also read by AudioLevelsIndicatorView for its red hold, so the two views keep a clip visible
     * for the same 1000 ms.
     */
    public static final long PEAK_DISPLAY_TIME = TimeUnit.SECONDS.toMillis(1);
    /**
     * Integer division gives 33 ms per frame, not 33.3.
     */
    public static final long FRAME_INTERVAL = TimeUnit.SECONDS.toMillis(1) / 30L;
    public static final int BUTTON_SMALL_RADIUS = ResourcesUtils.getDimen(R.dimen.button_small_radius);

    public final Paint linePaint;
    public final Paint textPaint;
    public final Rect zeroDbBounds;
    public final Rect minDbBounds;

    /**
     * Set in onSizeChanged. onDraw works out the same value into a local variable of the same name
     * rather than reading this field.
     */
    @Getter
    public int radius;
    /**
     * Non-null means the redraw loop is scheduled. Callers test it before posting, so a second
     * loop is not started.
     */
    public Handler audioLevelsHandler;

    public RectF arcBounds;
    public ValueAnimator tiltAnimator;
    public ValueAnimator angleAnimator;
    public final DeviceRotationDetector rotationDetector;
    /**
     * Wall-clock time of the last clip seen by onDraw. 0 means no red clip arc is being held.
     */
    public long clippingTimestamp;

    /**
     * Both angles are in radians; onDraw feeds them to Math.cos, Math.sin and Math.toDegrees.
     */
    public double rollAngle = 0;
    public double tiltAngle = 0;

    public int topLabelX;
    public int topLabelY;
    public int bottomLabelX;
    public int bottomLabelY;

    public boolean showHorizon;
    public boolean showArcs;
    public boolean showRoll;
    public boolean showShakingIndicator;
    public boolean showCrossHair;
    public boolean showAudioLevels;
    public boolean showRollingIndicator;
    public boolean hasAccelerometer;
    public boolean isChromebook;

    public boolean captureActive = false;

    /**
     * Animation milliseconds per degree of change, recomputed on every onDraw. It stays 0 until
     * the first draw, so earlier angle animations get zero duration.
     */
    public int durationPerDegree;

    public int channelCount = 1;

    public final float[] audioLevels = new float[2];

    /**
     * Arc-scale thresholds where a smaller value means louder (see levelToArc). 0 marks them as
     * not yet computed; onDraw fills them in lazily.
     */
    public int yellowLevel = 0;
    public int redLevel = 0;

    public boolean clipping;

    /**
     * Peaks start at 60, which is silence on the arc scale. A peak moves down when the signal gets
     * louder and creeps back up after its hold time.
     */
    public long leftPeakTime = 0;
    public int leftPeak = 60;

    public long rightPeakTime = 0;
    public int rightPeak = 60;

    /**
     * Smoothed displayed level for each side, on the same 0 (loud) to 60 (silent) scale.
     */
    public int leftLevel = 60;

    public int rightLevel = 60;

    /**
     * Limit read from settings when capture starts. 0 turns off the red limit tick.
     */
    public int audioLimitLevel = 0;

    public Drawable movementIndicator;

    public AttentionIndicatorView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        Arrays.fill(audioLevels, 0f);

        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ResourcesUtils.getDimen(R.dimen.line_width));
        linePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
        textPaint.setColor(SEMI_TRANSPARENT_WHITE);
        zeroDbBounds = new Rect();
        // Label text sizes are measured once so onSizeChanged can place the labels without
        // measuring again.
        textPaint.getTextBounds("0dB", 0, "0dB".length(), zeroDbBounds);

        minDbBounds = new Rect();
        textPaint.getTextBounds("-60.0dB", 0, "-60.0dB".length(), minDbBounds);

        rotationDetector = new DeviceRotationDetector(getContext(), this);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Losing focus, or hiding the roll line, stops rotation updates. The audio loop is also
        // torn down, unless the window is still focused and audio levels are still shown. Setting
        // the handler to null marks the loop as stopped.
        if (!hasWindowFocus || !showRoll) {
            // Stop listening
            rotationDetector.stop();

            if ((!hasWindowFocus || !showAudioLevels) && audioLevelsHandler != null) {
                // Remove all callbacks
                audioLevelsHandler.removeCallbacksAndMessages(null);
                audioLevelsHandler = null;
            }
        } else {
            // start listening
            rotationDetector.start();
        }

        // Restarts the audio loop on gaining focus, but only if no handler exists, so no second
        // chain of posts is added.
        if (hasWindowFocus && showAudioLevels && audioLevelsHandler == null) {
            postAudioLevelsInvalidate();
        }
    }

    /**
     * Created lazily on the main looper. Its presence is what the callers use to tell whether the
     * loop is running.
     */
    private Handler getAudioLevelsHandler() {
        if (audioLevelsHandler == null) {
            audioLevelsHandler = new Handler(Looper.getMainLooper());
        }

        return audioLevelsHandler;
    }

    /**
     * Wraps only once. For example 370 becomes 10, while 360 stays 360. Callers pass level + 330
     * with a level of 0 to 60, which gives 330 to 390.
     */
    public static int normalizeAngle(final int angle) {
        if (angle > 360) {
            return angle - 360;
        } else if (angle < 0) {
            return angle + 360;
        } else {
            return angle;
        }
    }

    /**
     * Keeps an arc sweep inside the 60-degree band of each meter arc. Levels above full scale give
     * negative arc values, which end up here as 0 or 60.
     */
    public static int clampArc(final int progress) {
        if (progress > 60) {
            return 60;
        } else if (progress < 0) {
            return 0;
        } else {
            return progress;
        }
    }

    /**
     * Uses the magnitude, so a negative sample level is treated like the positive one before it
     * goes to MathUtils.round with 2.
     */
    public static float roundLevel(float level) {
        if (level < 0) {
            level = Math.abs(level);
        }

        return MathUtils.round(level, 2);
    }

    // Maps a level to an arc value: 0 is full scale, 60 is silence.
    public static int levelToArc(final float level) {
        // Example: a rounded level of 0.8 gives 60 - 48 = 12, and 0.93 gives 60 - (int) 55.8 = 5.
        return 60 - ((int) (roundLevel(level) * 60));
    }

    @Override
    public void onAngleChanged(final double angle, final double initialAngle) {
        // The animator is reused across callbacks. The update listener is added only when the
        // animator is first created, so repeated angle changes do not stack listeners.
        boolean newAttach = true;
        if (angleAnimator != null) {
            angleAnimator.cancel();
            newAttach = false;
        }

        if (angleAnimator == null) {
            angleAnimator = new ValueAnimator();
        }
        angleAnimator.setObjectValues(initialAngle, angle);
        // Time grows with the angle change. With durationPerDegree 5, a change of 0.1 rad (about
        // 5.73°) lasts (long) 28.6 = 28 ms.
        angleAnimator.setDuration((long) (durationPerDegree * Math.abs(Math.toDegrees(initialAngle - angle))));
        angleAnimator.setInterpolator(new LinearInterpolator());
        angleAnimator.setEvaluator(new AngleEvaluator(1));
        // Starts 5% into the transition, so the first frame already shows some movement.
        angleAnimator.setCurrentFraction(0.05f);

        if (newAttach) {
            angleAnimator.addUpdateListener(new AngleUpdateListener(this, 1));
        }

        angleAnimator.start();
    }

    @Override
    public void onTiltAngleChanged(final double angle, final double initialAngle) {
        boolean newAttach = true;
        if (tiltAnimator != null) {
            tiltAnimator.cancel();
            newAttach = false;
        }

        if (tiltAnimator == null) {
            tiltAnimator = new ValueAnimator();
        }
        tiltAnimator.setObjectValues(initialAngle, angle);
        tiltAnimator.setDuration((long) (durationPerDegree * Math.abs(Math.toDegrees(initialAngle - angle))));
        tiltAnimator.setInterpolator(new LinearInterpolator());
        // The same scheme as onAngleChanged, except that the evaluator and the listener are built
        // with 0 instead of 1.
        tiltAnimator.setEvaluator(new AngleEvaluator(0));
        tiltAnimator.setCurrentFraction(0.05f);

        if (newAttach) {
            tiltAnimator.addUpdateListener(new AngleUpdateListener(this, 0));
        }
        tiltAnimator.start();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The grid lines sit at 37.5% and 62.5% of the height and width. Their inner intersections
        // define the radius of the arcs.
        int startPointY = (int) (getHeight() * 0.375f);
        int endPointY = (int) (getHeight() * 0.625f);
        int startPointX = (int) (getWidth() * 0.375f);
        int endPointX = (int) (getWidth() * 0.625f);

        int centerStartX = getWidth() / 2;
        int centerStartY = getHeight() / 2;

        if (showHorizon) { // Grid lines
            linePaint.setColor(SEMI_TRANSPARENT_WHITE);
            canvas.drawLine(0, endPointY, getWidth(), endPointY, linePaint);
            canvas.drawLine(0, startPointY, getWidth(), startPointY, linePaint);
            canvas.drawLine(endPointX, 0, endPointX, getHeight(), linePaint);
            canvas.drawLine(startPointX, 0, startPointX, getHeight(), linePaint);
        }

        if (showCrossHair) {
            linePaint.setColor(ACCENT_COLOR);
            canvas.drawLine(centerStartX, 0, centerStartX, getHeight(), linePaint);
            canvas.drawLine(0, centerStartY, getWidth(), centerStartY, linePaint);
        }

        // Distance from the center to the grid intersection, used as the radius of the arcs.
        int radius = (int) Math.sqrt(Math.pow(centerStartX - endPointX, 2) + Math.pow(centerStartY - endPointY, 2));
        // Integer division: if ANIMATION_SPEED is larger than the radius this is 0, and the angle
        // animations then jump straight to the new value.
        durationPerDegree = radius / ANIMATION_SPEED;

        linePaint.setColor(SEMI_TRANSPARENT_WHITE);

        if (showArcs) {
            // Canvas angles run clockwise from 3 o'clock. So 150 to 210 is the left arc and 330 to
            // 30 is the right arc; the audio meters are drawn onto these arcs.
            canvas.drawArc(arcBounds, 150, 60, false, linePaint);
            canvas.drawArc(arcBounds, 330, 60, false, linePaint);
        }

        if (showAudioLevels && captureActive) {
            // The clip flag set by the encoder is used up here. It becomes a timestamp, and the
            // red arc from 240 to 300 at the top then stays visible for PEAK_DISPLAY_TIME after
            // the last clip.
            if ((clipping || (clippingTimestamp > 0 && System.currentTimeMillis() - clippingTimestamp <= PEAK_DISPLAY_TIME))) {
                if (clipping) {
                    clippingTimestamp = System.currentTimeMillis();
                }
                clipping = false;
                linePaint.setColor(Color.RED);

                canvas.drawArc(arcBounds, 240, 60, false, linePaint);
            } else {
                clippingTimestamp = 0;
            }

            // These work out to 12 (yellow from 0.8) and 5 (red from 0.93) on the arc scale.
            if (yellowLevel == 0) {
                yellowLevel = levelToArc(0.8f);
            }
            if (redLevel == 0) {
                redLevel = levelToArc(0.93f);
            }

            // With one channel the same value drives both meters, so the right arc mirrors the
            // left one.
            if (channelCount == 1) {
                int val = levelToArc(roundLevel(audioLevels[0]));
                drawAudioLevels(canvas, linePaint, val, val);
            } else {
                drawAudioLevels(canvas, linePaint, levelToArc(roundLevel(audioLevels[0])), levelToArc(roundLevel(audioLevels[1])));
            }

            canvas.drawText("0dB", 0, "0dB".length(), topLabelX, topLabelY, textPaint);
            canvas.drawText("-60.0dB", 0, "-60.0dB".length(), bottomLabelX, bottomLabelY, textPaint);
        }

        if (showRollingIndicator) {
            movementIndicator.draw(canvas);
        }

        int leftX = centerStartX - radius;
        int rightX = centerStartX + radius;

        // Rotates the point that lies radius + BUTTON_SMALL_RADIUS left of the center by rollAngle
        // about the center. Only the x offset is nonzero, so x' = d·cos and y' = d·sin. These are
        // the outer ends of the horizon segments.
        int leftStartX = (int) ((leftX - BUTTON_SMALL_RADIUS - centerStartX) * Math.cos(rollAngle) + centerStartX);
        int leftStartY = (int) ((leftX - BUTTON_SMALL_RADIUS - centerStartX) * Math.sin(rollAngle) + centerStartY);

        int endX = (int) ((rightX + BUTTON_SMALL_RADIUS - centerStartX) * Math.cos(rollAngle) + centerStartX);
        int endY = (int) ((rightX + BUTTON_SMALL_RADIUS - centerStartX) * Math.sin(rollAngle) + centerStartY);

        if (showShakingIndicator) { // Tilt indicator
            // The subtraction inside the parentheses is 0. At roll 0 this gives |(-radius -
            // BUTTON_SMALL_RADIUS) - (-radius)| = BUTTON_SMALL_RADIUS, so the tilt line is that
            // long when the device is level.
            int length = Math.abs(leftStartX - (leftX - (centerStartX - centerStartX)));

            long angle = Math.abs(Math.round(Math.toDegrees(tiltAngle)));

            if (angle <= 1) {
                linePaint.setColor(Color.GREEN);
            } else {
                linePaint.setColor(SEMI_TRANSPARENT_WHITE);
            }

            // Maps tilt degrees linearly onto the radius. For example, radius 160 and 45° give 80
            // px, above the center for negative tilt and below it for positive tilt.
            float offset = radius * angle / 90f;
            float lineY = centerStartY + (tiltAngle < 0 ? -offset : offset);

            canvas.drawLine(centerStartX - (length / 2f), lineY, centerStartX + (length / 2f), lineY, linePaint);
        }

        // The horizon is hidden on devices without an accelerometer and on Chromebooks, even when
        // showRoll is set.
        if (showRoll && hasAccelerometer && !isChromebook) {
            if (Math.abs(Math.round(Math.toDegrees(rollAngle))) <= 1) {
                linePaint.setColor(Color.GREEN);
            } else {
                linePaint.setColor(SEMI_TRANSPARENT_WHITE);
            }

            int lStartX = (int) ((leftX - centerStartX) * Math.cos(rollAngle) + centerStartX);
            int lStartY = (int) ((leftX - centerStartX) * Math.sin(rollAngle) + centerStartY);

            // The inner ends of the two segments lie on the arc circle. HORIZON_LINE_MARGIN pushes
            // them outward along x only, after the rotation; each segment runs from there to the
            // outer point worked out above.
            int rStartX = (int) ((rightX - centerStartX) * Math.cos(rollAngle) + centerStartX) + HORIZON_LINE_MARGIN;
            int rStartY = (int) ((rightX - centerStartX) * Math.sin(rollAngle) + centerStartY);

            canvas.drawLine(lStartX - HORIZON_LINE_MARGIN, lStartY, leftStartX, leftStartY, linePaint);
            canvas.drawLine(rStartX, rStartY, endX, endY, linePaint);
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int centerStartX = getWidth() / 2;
        int centerStartY = getHeight() / 2;
        int endPointY = (int) (getHeight() * 0.625f);
        int endPointX = (int) (getWidth() * 0.625f);

        // Example: a 1000x800 view has its center at (500,400) and the grid point at (625,500).
        // That gives sqrt(125² + 100²) = 160.
        radius = (int) Math.sqrt(Math.pow(centerStartX - endPointX, 2) + Math.pow(centerStartY - endPointY, 2));

        // A square around the center, so the arcs drawn with it pass through the four inner grid
        // intersections.
        arcBounds = new RectF(centerStartX - radius, centerStartY - radius, centerStartX + radius, centerStartY + radius);

        if (movementIndicator != null) {
            int size = ResourcesUtils.getDimen(R.dimen.button_small_size);
            int left;
            int top;

            // In portrait the indicator sits one icon width right of the right grid line, level
            // with the upper line. In landscape it starts at the right line, one icon height above
            // the upper line.
            if (FilmItApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                left = ((int) (getWidth() * 0.625f)) + size;
                top = (int) (getHeight() * 0.375f);

            } else {
                left = (int) (getWidth() * 0.625f);
                top = ((int) (getHeight() * 0.375f)) - size;

            }

            movementIndicator.setBounds(left, top, left + size, top + size);
        }

        // Puts "0dB" near the top of the right meter and "-60.0dB" near its bottom, pulled inward
        // by LABEL_OFFSET, using the text sizes measured in the constructor.
        topLabelY = getHeight() / 2 - radius / 2 - zeroDbBounds.height() / 2;
        topLabelX = getWidth() / 2 + radius + (zeroDbBounds.width() / 2) - LABEL_OFFSET;

        bottomLabelY = getHeight() / 2 + radius / 2 + minDbBounds.height();
        bottomLabelX = getWidth() / 2 + radius - LABEL_OFFSET;
    }

    /**
     * Stopping resets every meter and peak to 60 (silence) and clears the stored samples, so the
     * next capture does not start with old values. Starting only reloads the limit.
     */
    public void setCaptureActive(final boolean captureActive) {
        if (!captureActive) {
            leftPeak = 60;
            rightPeak = 60;
            leftLevel = 60;
            rightLevel = 60;
            Arrays.fill(audioLevels, 0f);
        } else {
            audioLimitLevel = FilmItApp.getSettings().getAudioLimitLevel();
        }

        this.captureActive = captureActive;
    }

    /**
     * Stores values only; nothing is redrawn here. The redraw loop picks them up on its next
     * frame.
     */
    @Override
    public void onAudioLevelCalculated(final float leftAvg, final float rightAvg, final boolean clipping, final int numChannels) {
        channelCount = numChannels;
        audioLevels[0] = leftAvg;
        audioLevels[1] = rightAvg;

        this.clipping = clipping;
    }

    /**
     * Draws a ring with the audio level rendered on it.
     *
     * @param paint Paint object
     * @param leftAngle angle in degrees
     */
    public final void drawAudioLevels(final Canvas canvas, final Paint paint, final int leftAngle, final int rightAngle) {
        // Attack is instant and release is slow. A louder (smaller) target is taken at once;
        // otherwise the display moves 1 toward 60 per frame. For example, a shown 20 with a target
        // of 30 becomes 21.
        if (leftLevel > leftAngle) {
            leftLevel = leftAngle;
        } else {
            leftLevel++;
            leftLevel = leftLevel > 60 ? 60 : leftLevel;
        }

        // The bands are layered from largest to smallest sweep, so later colors cover the start of
        // earlier ones. With level 3, red sweeps 57, yellow 55 and green 48, so only the top 2°
        // show red.
        if (leftLevel <= redLevel) {
            paint.setColor(Color.RED);
            canvas.drawArc(arcBounds, 150, clampArc(60 - leftLevel), false, paint);

            paint.setColor(Color.YELLOW);
            canvas.drawArc(arcBounds, 150, clampArc(60 - redLevel), false, paint);

            paint.setColor(Color.GREEN);
            canvas.drawArc(arcBounds, 150, clampArc(60 - yellowLevel), false, paint);
        } else if (leftLevel <= yellowLevel) {
            paint.setColor(Color.YELLOW);
            canvas.drawArc(arcBounds, 150, clampArc(60 - leftLevel), false, paint);

            paint.setColor(Color.GREEN);
            canvas.drawArc(arcBounds, 150, clampArc(60 - yellowLevel), false, paint);
        } else {
            paint.setColor(Color.GREEN);
            canvas.drawArc(arcBounds, 150, clampArc(60 - leftLevel), false, paint);
        }

        // Ties also refresh the timestamp, so a held loud signal keeps its peak tick from falling.
        if (leftAngle <= leftPeak) {
            leftPeak = leftAngle;
            leftPeakTime = System.currentTimeMillis();
        }

        paint.setColor(Color.WHITE);

        // The peak tick is a 1° white mark. It is held for MAX_LEVEL_DISPLAY_TIME (300 ms), then
        // falls by 1 per frame, capped at 60.
        if (leftPeakTime > 0 && System.currentTimeMillis() - leftPeakTime <= MAX_LEVEL_DISPLAY_TIME) {
            canvas.drawArc(arcBounds, clampArc(60 - leftPeak) + 150, 1, false, paint);
        } else {
            leftPeakTime = 0;
            leftPeak++;
            leftPeak = leftPeak > 60 ? 60 : leftPeak;
            canvas.drawArc(arcBounds, clampArc(60 - leftPeak) + 150, 1, false, paint);
        }

        // Treats the limit as dB over a 60 dB range. A limit of -12 gives 1 - 0.2 = 0.8, which is
        // about 12 on the arc scale, so the left tick is drawn near 198°.
        if (audioLimitLevel != 0) {
            int warnVal = levelToArc(1f - Math.abs(audioLimitLevel / -60f));

            paint.setColor(Color.RED);
            canvas.drawArc(arcBounds, clampArc(60 - warnVal) + 150, 1, false, paint);
        }

        if (rightLevel > rightAngle) {
            rightLevel = rightAngle;
        } else {
            rightLevel++;
            rightLevel = rightLevel > 60 ? 60 : rightLevel;
        }

        // The right meter always ends at 30°, at the lower right, and starts higher as the level
        // rises. Level 40 starts at normalizeAngle(370) = 10 and sweeps 20 to reach 30.
        if (rightLevel <= redLevel) {
            paint.setColor(Color.RED);
            canvas.drawArc(arcBounds, normalizeAngle(rightLevel + 330), clampArc(60 - rightLevel), false, paint);

            paint.setColor(Color.YELLOW);
            canvas.drawArc(arcBounds, normalizeAngle(redLevel + 330), clampArc(60 - redLevel), false, paint);

            paint.setColor(Color.GREEN);
            canvas.drawArc(arcBounds, normalizeAngle(yellowLevel + 330), clampArc(60 - yellowLevel), false, paint);
        } else if (rightLevel <= yellowLevel) {
            paint.setColor(Color.YELLOW);
            canvas.drawArc(arcBounds, normalizeAngle(rightLevel + 330), clampArc(60 - rightLevel), false, paint);

            paint.setColor(Color.GREEN);
            canvas.drawArc(arcBounds, normalizeAngle(yellowLevel + 330), clampArc(60 - yellowLevel), false, paint);
        } else {
            paint.setColor(Color.GREEN);
            canvas.drawArc(arcBounds, normalizeAngle(rightLevel + 330), clampArc(60 - rightLevel), false, paint);
        }

        if (rightAngle <= rightPeak) {
            rightPeak = rightAngle;
            rightPeakTime = System.currentTimeMillis();
        }

        paint.setColor(Color.WHITE);
        if (rightPeakTime > 0 && System.currentTimeMillis() - rightPeakTime <= MAX_LEVEL_DISPLAY_TIME) {
            canvas.drawArc(arcBounds, normalizeAngle(rightPeak + 330), 1, false, paint);
        } else {
            // After the hold, the tick is drawn from the value before the increment, plus 331.
            // rightPeak then advances by one per frame.
            rightPeakTime = 0;
            int peak = rightPeak++;
            canvas.drawArc(arcBounds, normalizeAngle(peak + 331), 1, false, paint);
        }

        if (audioLimitLevel != 0) {
            int warnVal = levelToArc(1f - Math.abs(audioLimitLevel / -60f));

            paint.setColor(Color.RED);
            canvas.drawArc(arcBounds, normalizeAngle(warnVal + 330), 1, false, paint);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Tears down both sources of redraws so no callbacks arrive after the view has left the
        // window.
        rotationDetector.destroy();

        if (audioLevelsHandler != null) {
            audioLevelsHandler.removeCallbacksAndMessages(null);
            audioLevelsHandler = null;
        }

        super.onDetachedFromWindow();
    }

    public void updateIndicators(final boolean showHorizon, final boolean showArcs, final boolean showRoll, final boolean showCrossHair, final boolean showAudioLevels, final boolean showRollingIndicator, final boolean showShakingIndicator) {
        // Device capabilities are queried again on every call; onDraw uses them to decide whether
        // the horizon is drawn.
        hasAccelerometer = DeviceUtils.hasAccelerometer(getContext());
        isChromebook = DeviceUtils.isChromebook(getContext());

        this.showHorizon = showHorizon;
        this.showArcs = showArcs;
        this.showRoll = showRoll;

        // The detector also runs when only the movement indicator is shown, not just for the roll
        // line.
        if (showRoll || showRollingIndicator) {
            rotationDetector.start();
        } else {
            rotationDetector.stop();
        }

        this.showCrossHair = showCrossHair;
        this.showAudioLevels = showAudioLevels;
        // Same handler-as-flag rule as in onWindowFocusChanged: start only when none exists, and
        // set it to null after removing its callbacks.
        if (showAudioLevels) {
            if (audioLevelsHandler == null) {
                postAudioLevelsInvalidate();
            }
        } else if (audioLevelsHandler != null) {
            // Remove all callbacks
            audioLevelsHandler.removeCallbacksAndMessages(null);
            audioLevelsHandler = null;
        }

        this.showRollingIndicator = showRollingIndicator;
        // The drawable is loaded on first use. onSizeChanged is called by hand to set its bounds,
        // since the view size has not changed and no size callback would otherwise follow.
        if (movementIndicator == null && showRollingIndicator) {
            movementIndicator = ResourcesUtils.getDrawable(R.drawable.movement_indicator);
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }

        this.showShakingIndicator = showShakingIndicator;

        postInvalidateOnAnimation();
    }

    /**
     * Posts one DelayedTask, tagged 4, after FRAME_INTERVAL. Creating the handler here is what
     * marks the loop as running.
     */
    public final void postAudioLevelsInvalidate() {
        getAudioLevelsHandler().postDelayed(new DelayedTask(this, 4), FRAME_INTERVAL);
    }
}
