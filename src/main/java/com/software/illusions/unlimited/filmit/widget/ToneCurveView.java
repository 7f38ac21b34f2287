/*
 * Shows and edits a tone curve as a polyline of control points in a unit square, with y drawn
 * upward. The three RGB curves live in curveChannels as interleaved x,y arrays. The points list
 * holds whichever curve is being edited. A drag moves the touched point, keeps it a minimum gap
 * from its neighbours and clamps it to 0..1. It then writes the points back into the selected
 * channel, or into all three in the combined mode 4, and reports the arrays to the listener.
 * Releasing on a colour handle switches channels. Nothing is drawn until setCurveChannels has
 * supplied the arrays.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

import lombok.Setter;

import unnamed.HudHideRunnable;

public class ToneCurveView extends View implements View.OnTouchListener {

    /**
     * A listener interface for event of curve changed
     */
    public interface Listener {

        /**
         * Called when curve changed
         *
         * @param channels the channels representing a curve
         */
        void onCurveChanged(float[][] channels);

    }

    public static final int pointRadius = ResourcesUtils.getDimen(R.dimen.offset_default);
    public static final int handleRadius = ResourcesUtils.getDimen(R.dimen.capture_button_stop_size);
    /**
     * Side of the square hit box that isTouchingPoint centres on a point or handle.
     */
    public static final int touchSize = ResourcesUtils.getDimen(R.dimen.capture_button_stop_size) * 2;
    public static final int redColor = ResourcesUtils.getColor(R.color.color_accent_red);
    public static final int greenColor = ResourcesUtils.getColor(R.color.color_accent_green);
    public static final int blueColor = ResourcesUtils.getColor(R.color.color_accent_blue);
    public static final int orangeColor = ResourcesUtils.getColor(R.color.color_accent_orange);
    /**
     * Each fill colour is its channel colour at alpha 64 of 255. They are used for the handles of
     * channels that are not being edited.
     */
    public final int redFillColor = Color.argb(64, Color.red(redColor), Color.green(redColor), Color.blue(redColor));
    public final int greenFillColor = Color.argb(64, Color.red(greenColor), Color.green(greenColor), Color.blue(greenColor));
    public final int blueFillColor = Color.argb(64, Color.red(blueColor), Color.green(blueColor), Color.blue(blueColor));

    /**
     * Control points of the curve being edited, in curve units. The neighbour gap applied while
     * dragging keeps their x values in increasing order.
     */
    public final ArrayList<PointF> points = new ArrayList<>();
    public final Path curvePath = new Path();
    public final Paint textPaint = new Paint();
    public final Paint curvePaint = new Paint();
    public final Paint gridPaint = new Paint();

    /**
     * The margins and labelX are static, so every ToneCurveView shares them, and the last view
     * measured sets them.
     */
    public static int verticalMargin;
    public static int horizontalMargin;
    public static int labelX;
    /**
     * Resolved from the view's context in initPaints. onDraw declares a local of the same name, so
     * it refers to this one as ToneCurveView.curveColor.
     */
    public static int curveColor;
    public static int gridColor;

    /**
     * Neighbours of the selected point. They bound its x while dragging and are drawn as vertical
     * guide lines; each is null at its end of the curve.
     */
    public PointF prevPoint;
    public PointF selectedPoint;
    public PointF nextPoint;
    // channel handle centers, in view pixels
    public PointF redHandle;
    public PointF greenHandle;
    public PointF blueHandle;
    // 0, 1 and 2 are the red, green and blue channels, 4 edits all of them at once
    public int selectedChannel = 4;

    /**
     * Three arrays, one per RGB channel, each holding x0, y0, x1, y1 and so on. It stays null
     * until setCurveChannels runs.
     */
    public float[][] curveChannels;
    @Setter
    public Listener listener;

    public ToneCurveView(Context context) {
        super(context);
        initPaints();
    }

    public ToneCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        curveColor = ResourcesUtils.getColor(R.color.colorAccent, getContext());
        gridColor = ResourcesUtils.getColor(R.color.setting_divider_stroke, getContext());
        setOnTouchListener(this);
        // Seeds 16 points on the diagonal: 0, then i * 0.066 for i from 1 to 14 (0.066 up to
        // 0.924), then 1. The null case of setCurveChannels copies this layout into every channel.
        points.add(new PointF(0f, 0f));

        int color;
        float y;
        for (int i = 1; i < 15; i++) {
            y = i * 0.066f;
            points.add(new PointF(y, y));
        }

        points.add(new PointF(1.0f, 1.0f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(curveColor);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(ResourcesUtils.getDimen(R.dimen.font_14));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(ResourcesUtils.getDimen(R.dimen.capture_button_border));
        color = redColor;
        // Only a starting colour; onDraw sets the curve colour from the selected channel on every
        // frame.
        curvePaint.setColor(color);
        curvePaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(ResourcesUtils.getDimen(R.dimen.capture_button_border) / 2);
        gridPaint.setColor(gridColor);
        gridPaint.setAntiAlias(true);
    }

    /**
     * The edges are inclusive. Example: with touchSize 40, a touch 20 px right of the point still
     * hits.
     */
    public static boolean isTouchingPoint(MotionEvent event, float x, float y) {
        int offset = touchSize / 2;
        return (event.getX() >= x - offset && event.getX() <= x + offset && event.getY() >= y - offset && event.getY() <= y + offset);
    }

    /**
     * Maps curve x to pixels across the width between the horizontal margins. Example: width 600
     * and margin 100 map x = 0.5 to 100 + 200 = 300.
     */
    public final int toViewX(float x) {
        return horizontalMargin + (int) (x * (getWidth() - 2 * horizontalMargin));
    }

    /**
     * Flips y so that 0 is at the bottom. Example: height 500 and margin 50 map y = 0 to 450 and y
     * = 1 to 50.
     */
    public final int toViewY(float y) {
        return verticalMargin + (int) (getHeight() - 2 * verticalMargin - y * (getHeight() - 2 * verticalMargin));
    }

    /**
     * Needs curveChannels[channel] to hold at least twice as many floats as there are points.
     */
    public final void storeChannel(int channel) {
        int p = 0;

        for (int i = 0; i < points.size(); i++) {
            curveChannels[channel][p] = points.get(i).x;
            curveChannels[channel][p+1] = points.get(i).y;
            p += 2;
        }
    }

    /**
     * Builds new PointF objects, so the list's length follows the array's length divided by two.
     */
    public final void loadChannel(int channel) {
        points.clear();
        for (int index = 0; index < curveChannels[channel].length; index += 2) {
            points.add(new PointF(curveChannels[channel][index], curveChannels[channel][index + 1]));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (curveChannels != null) {
            canvas.drawRect(horizontalMargin, verticalMargin, (getWidth() - horizontalMargin), (getHeight() - verticalMargin), gridPaint);
            // Identity diagonal, as a reference for the unchanged curve.
            canvas.drawLine(toViewX(0f), toViewY(0f), toViewX(1f), toViewY(1f), gridPaint);
            if (prevPoint != null) {
                canvas.drawLine(toViewX(prevPoint.x), toViewY(0f), toViewX(prevPoint.x), toViewY(1f), gridPaint);

            }

            if (nextPoint != null) {
                canvas.drawLine(toViewX(nextPoint.x), toViewY(0f), toViewX(nextPoint.x), toViewY(1f), gridPaint);
            }

            curvePath.reset();
            // The path starts at the first point, and the loop then adds a line to every point in
            // order.
            curvePath.moveTo(toViewX(points.get(0).x), toViewY(points.get(0).y));
            PointF point;
            Iterator<PointF> pointIterator = points.iterator();

            while (pointIterator.hasNext()) {
                point = pointIterator.next();
                curvePath.lineTo(toViewX(point.x), toViewY(point.y));
            }

            // Channel values other than 0, 1, 2 and 4 keep red.
            int curveColor = redColor;
            switch (selectedChannel) {
                case 0:
                    curveColor = redColor;
                    break;
                case 1:
                    curveColor = greenColor;
                    break;
                case 2:
                    curveColor = blueColor;
                    break;
                case 4:
                    curveColor = orangeColor;
                    break;
            }

            curvePaint.setColor(curveColor);
            canvas.drawPath(curvePath, curvePaint);
            textPaint.setColor(ToneCurveView.curveColor);
            Iterator<PointF> iterator = points.iterator();
            while (iterator.hasNext()) {
                point = iterator.next();
                canvas.drawCircle(toViewX(point.x), toViewY(point.y), pointRadius, textPaint);
            }

            if (redHandle != null) {
                // A handle is drawn in full colour when its channel is edited alone or in mode 4,
                // and in its faint fill colour otherwise.
                textPaint.setColor(selectedChannel == 0 || selectedChannel == 4 ? redColor : redFillColor);
                canvas.drawCircle(redHandle.x, redHandle.y, handleRadius, textPaint);
            }

            if (greenHandle != null) {
                textPaint.setColor(selectedChannel == 1 || selectedChannel == 4 ? greenColor : greenFillColor);
                canvas.drawCircle(greenHandle.x, greenHandle.y, handleRadius, textPaint);
            }

            if (blueHandle != null) {
                textPaint.setColor(selectedChannel == 2 || selectedChannel == 4 ? blueColor : blueFillColor);
                canvas.drawCircle(blueHandle.x, blueHandle.y, handleRadius, textPaint);
            }

            if (selectedPoint != null) {
                textPaint.setColor(gridPaint.getColor());
                // The coordinate labels sit in the left margin, just above and below the plot's
                // middle.
                canvas.drawText("x = " + MathUtils.round(selectedPoint.x, 2), labelX, toViewY(0.55f), textPaint);
                canvas.drawText("y = " + MathUtils.round(selectedPoint.y, 2), labelX, toViewY(0.45f), textPaint);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Rect bounds = new Rect();
        // Measures the widest label that fits two decimals, to centre the labels in the left
        // margin.
        textPaint.getTextBounds("x = 0.99", 0, "x = 0.99".length(), bounds);
        if (ViewUtils.isPortraitOrientation(getContext())) {
            // Portrait: the height is 65% of the width. Example: width 1000 gives height 650,
            // horizontalMargin 175, and a plot 650 wide.
            height = (int)((float)width * 0.65f);
            horizontalMargin = (width - height) / 2;
            verticalMargin = (MeasureSpec.getSize(heightMeasureSpec) - height) / 2;
            labelX = (horizontalMargin - bounds.width()) / 2;
        } else {
            // Landscape mirrors this: the width is 65% of the height, and both margins come from
            // the specified sizes minus that width.
            width = (int)((float)height * 0.65f);
            horizontalMargin = (MeasureSpec.getSize(widthMeasureSpec) - width) / 2;
            verticalMargin = (MeasureSpec.getSize(heightMeasureSpec) - width) / 2;
            labelX = (horizontalMargin - bounds.width()) / 2;
        }

        setMeasuredDimension(width, height);
        post(new HudHideRunnable(this, 19));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps parent containers from taking the drag as a scroll.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                // Picks the first point whose hit box holds the touch. The first and last points
                // get only one neighbour.
                for (PointF point : points) {
                    if (isTouchingPoint(event, toViewX(point.x), toViewY(point.y))) {
                        selectedPoint = point;
                        int pointIndex = points.indexOf(point);
                        if (pointIndex == 0) {
                            nextPoint = points.get(1);
                        } else if (pointIndex == points.size() - 1) {
                            prevPoint = points.get(points.size() - 2);
                        } else {
                            prevPoint = points.get(pointIndex - 1);
                            nextPoint = points.get(pointIndex + 1);
                        }
                        break;
                    }
                }

                invalidate();
                return true;
            case MotionEvent.ACTION_UP:

                // The handles are tested in the order red, green, blue, and only the first one hit
                // counts.
                if (isTouchingPoint(event, redHandle.x, redHandle.y)) {
                    if (selectedChannel != 0) {
                        selectedChannel = 0;
                        loadChannel(0);
                    } else {
                        // Tapping the channel already selected returns to mode 4 without
                        // reloading. The next drag then writes that channel's points into all
                        // three channels.
                        selectedChannel = 4;
                    }
                } else if (isTouchingPoint(event, greenHandle.x, greenHandle.y)) {
                    if (selectedChannel != 1) {
                        selectedChannel = 1;
                        loadChannel(1);
                    } else {
                        selectedChannel = 4;
                    }
                } else if (isTouchingPoint(event, blueHandle.x, blueHandle.y)) {
                    if (selectedChannel != 2) {
                        selectedChannel = 2;
                        loadChannel(2);
                    } else {
                        selectedChannel = 4;
                    }
                }

                // Any release ends the drag, so the neighbour guides and labels disappear.
                prevPoint = null;
                selectedPoint = null;
                nextPoint = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:

                if (selectedPoint != null) {
                    // minimal horizontal distance between neighbouring points, in curve units
                    float HIT_AREA = (float) (2 * pointRadius) / (float) (getWidth() - 2 * horizontalMargin);
                    // Inverse of toViewX and toViewY. Example: width 600 and margin 100 turn touch
                    // x 400 into 0.75.
                    selectedPoint.set((event.getX() - horizontalMargin) / (float) (getWidth() - 2 * horizontalMargin), 1.0f - (event.getY() - verticalMargin) / (float) (getHeight() - 2 * verticalMargin));
                    // Only one neighbour limit applies per event, and the 0..1 clamp below runs
                    // last, so the point stays in the square.
                    if (prevPoint != null && selectedPoint.x < prevPoint.x + HIT_AREA) {
                        selectedPoint.x = prevPoint.x + HIT_AREA;
                    } else if (nextPoint != null && selectedPoint.x > nextPoint.x - HIT_AREA) {
                        selectedPoint.x = nextPoint.x - HIT_AREA;
                    }

                    if (selectedPoint.x > 1.0f) {
                        selectedPoint.x = 1.0f;
                    } else if (selectedPoint.x < 0.0f) {
                        selectedPoint.x = 0.0f;
                    }

                    if (selectedPoint.y > 1.0f) {
                        selectedPoint.y = 1.0f;
                    } else if (selectedPoint.y < 0.0f) {
                        selectedPoint.y = 0.0f;
                    }
                    // Mode 4 writes the same points into all three channels.
                    if (selectedChannel == 4) {
                        for(int i = 0; i <= 2; ++i) {
                            storeChannel(i);
                        }
                    } else {
                        storeChannel(selectedChannel);
                    }
                    if (listener != null) {
                        listener.onCurveChanged(curveChannels);
                    }
                }

                invalidate();
                return true;
            default:
                invalidate();
                return true;
        }
    }

    /**
     * Sets the points representing a curve for each RGB channel.
     * Each channel is an array of interleaved coordinates:
     * even indices hold the X coordinate of a point, odd indices the Y coordinate.
     *
     * @param channels the curve channels, or null for a linear curve in every channel
     */
    public void setCurveChannels(float[][] channels) {
        // Channel 0 is selected only so that supplied channels load their red curve into points.
        // Mode 4 is restored at the end.
        selectedChannel = 0;
        if (channels == null) {
            curveChannels = new float[3][];

            for(int c = 0; c <= 2; ++c) {
                // With no input, each channel gets the current points, which is the 16-point
                // diagonal on a fresh view.
                curveChannels[c] = new float[points.size() * 2];
                int p = 0;
                for (int i = 0; i < points.size(); i++) {
                    curveChannels[c][p] = points.get(i).x;
                    curveChannels[c][p+1] = points.get(i).y;
                    p += 2;
                }
            }
        } else {
            curveChannels = Camera.copyChannels(channels);
            loadChannel(selectedChannel);
        }
        if (listener != null) {
            // The listener is told about the new arrays even when it set them itself.
            listener.onCurveChanged(curveChannels);
        }
        selectedChannel = 4;
        invalidate();
    }
}
