/*
 * Draws crop rectangles, playback progress bars for video overlays and an outline around the
 * selected overlay graphic, all kept as fractions of the view size and multiplied by getWidth and
 * getHeight at draw time. Touches go through handleGesture, which feeds a GestureDetectorCompat
 * and a ScaleGestureDetector; a two-finger twist turns the selected graphic from the rotation it
 * had when the twist began, and each ACTION_UP notifies the listener. When setListener is given a
 * resolution, an ARGB bitmap whose longer side is 640 pixels is allocated, and drawOnTouch paints
 * freehand strokes into it with a paint whose color and sizes are read from and written back to
 * UiSettings. The bitmap and its canvas are shared state released by recycleBitmap. The detectors
 * are only created in onAttachedToWindow, so touches must not reach handleGesture before the view
 * is attached.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

import unnamed.CameraLog;
import unnamed.HudHideRunnable;

public class OverlaysView extends View implements View.OnTouchListener
{

    // We do not want to invalidate progress so often
    public static final int INVALIDATE_INTERVAL = 750;

    /**
     * Pixel height of each progress bar drawn along the bottom edge of a video overlay; for
     * circular videos it also pushes the bar below the circle.
     */
    public static final int OFFSET_DEFAULT = ResourcesUtils.getDimen(R.dimen.offset_default);

    /**
     * Null until onAttachedToWindow and rebuilt on each attach.
     */
    public GestureDetectorCompat gestureDetector;
    @Setter public boolean resetDrawingOnLongPress;
    /**
     * While false, onTouchEvent and onTouch both return false and no gesture is processed.
     */
    @Getter public boolean handleTouch;
    /**
     * True after setListener was given a non-null resolution. It means a drawing bitmap exists,
     * long press is enabled on the next attach, and canHandleTouches ignores graphics under the
     * finger.
     */
    public boolean hasResolution;

    // Used to rotate and scale
    public ScaleGestureDetector scaleDetector;
    /**
     * Wall-clock milliseconds of the latest onDraw, used to throttle indicateProgress.
     */
    public long lastInvalidateTime;
    /**
     * Previous drawing point as a fraction (0..1) of the view size. When the next point equals it,
     * drawOnTouch treats the touch as a tap and draws a dot.
     */
    public float lastX;
    public float lastY;
    /**
     * Pixel positions of both fingers when the second finger touched down; these are the baseline
     * for measuring the twist angle.
     */
    public float initialFirstX;
    public float initialFirstY;
    public float initialSecondX;
    public float initialSecondY;
    /**
     * Latest positions of the fingers during a two-finger move.
     */
    public float firstX;
    public float firstY;
    public float secondX;
    /**
     * Pointer ids of the two fingers; they are reset to 0 when a pointer lookup throws.
     */
    public int firstPointerId;
    public int secondPointerId;
    /**
     * -1 means unset. Filled from the selected graphic's rotation at the first two-finger move and
     * set back to -1 on a single-pointer ACTION_UP that reaches the scale branch.
     */
    public int baseRotation = -1;

    // drawing
    public Canvas canvas;
    public Bitmap bitmap;
    public Paint drawingPaint;
    public Paint cropPaint;
    public Paint progressPaint;
    /**
     * Scratch rectangle, reassigned from each overlay's getRectF while drawing.
     */
    public RectF bounds;
    public boolean showProgress;
    /**
     * Fractions of the view size. cropRect is outlined in the accent color and currentCropRect in
     * yellow, both with the dashed cropPaint.
     */
    public RectF cropRect;
    @Setter public RectF currentCropRect;

    // Used to configure scenario graphics
    public OverlayGraphic selectedGraphic;
    /**
     * Candidates for hit testing in getOverlayOnTouch; when rectangles overlap, a later entry
     * wins.
     */
    public ArrayList<OverlayGraphic> overlays = new ArrayList<>();
    @Getter public Listener listener;

    public interface Listener
    {
        /**
         * Receives the view's drawing bitmap after each stroke and after resetDrawing; drawOnTouch
         * passes it even when it is null.
         */
        void onDrawingChanged(final Bitmap bitmap);

        /**
         * Called after each rotation change during a two-finger move, with the selected graphic.
         */
        void onOverlayConfigurationChanged(final Overlay overlay);

        /**
         * Called on every ACTION_UP that passes through handleGesture.
         */
        void onEditFinished();
    }

    /**
     * Creates no paints and no bounds; only the attribute-set constructor sets those up.
     */
    public OverlaysView(final Context context)
    {
        super(context);
    }

    public OverlaysView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // Dash pattern of 30 pixels drawn and 20 pixels skipped.
        cropPaint = createPaint();
        cropPaint.setPathEffect(new DashPathEffect(new float[]{30, 20}, 0));
        progressPaint = createPaint();
        progressPaint.setStyle(Paint.Style.FILL);
        drawingPaint = createPaint();
        drawingPaint.setStrokeCap(Paint.Cap.ROUND);
        bounds = new RectF();
    }

    /**
     * Base paint for all three paints: an anti-aliased stroke in the accent color, at the divider
     * width.
     */
    public static Paint createPaint()
    {
        Paint paint = new Paint();

        paint.setColor(ResourcesUtils.getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ResourcesUtils.getDimen(R.dimen.divider));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        return paint;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // A stored value of zero counts as unset; it is replaced by a default and written back, so
        // later reads get the same value.
        final Settings.UiSettings uiSettings = FilmItApp.getSettings().getUiSettings();
        int color = uiSettings.getDrawingColor();

        if (color == 0)
        {
            color = ResourcesUtils.getColor(R.color.colorAccent);

            uiSettings.setDrawingColor(color);
        }

        drawingPaint.setColor(color);

        int size = uiSettings.getDrawingBrushSize();

        if (size == 0)
        {
            size = ResourcesUtils.getDimen(R.dimen.divider);

            uiSettings.setDrawingBrushSize(size);
        }

        drawingPaint.setStrokeWidth(size);

        // The eraser defaults to twice the brush size, e.g. a brush of 4 gives an eraser of 8.
        if (uiSettings.getEraserSize() == 0)
        {
            uiSettings.setEraserSize(size * 2);
        }

        gestureDetector = new GestureDetectorCompat(getContext(), new OverlaysGestureListener(this));

        // Long press is only handled when a drawing resolution is set
        if (!hasResolution)
        {
            gestureDetector.setIsLongpressEnabled(false);
        }

        scaleDetector = new ScaleGestureDetector(getContext(), new OverlaysScaleListener(this));
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Clearing the listener stops callbacks after detach. The one-argument setListener leaves
        // the touch listener registered.
        recycleBitmap();
        setListener(null);

        super.onDetachedFromWindow();
    }

    /**
     * Can be called repeatedly; after the first call, bitmap and canvas are null and later calls
     * only null the canvas again.
     */
    public final void recycleBitmap()
    {
        if (bitmap != null)
        {
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }

            bitmap = null;
        }

        canvas = null;
    }

    public boolean canHandleTouches(final MotionEvent event)
    {
        // Nothing may be selected. With a resolution set, touches are handled regardless
        // of the graphics under them; otherwise no graphic may be touched.
        return selectedGraphic == null && (
                hasResolution ||
                        getOverlayOnTouch(event) == null);
    }

    /**
     * Draw order is the yellow current crop, then the accent crop, then progress bars, then the
     * selection outline. cropPaint is shared, so its color is set again before each use.
     */
    @Override
    public void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // draw current crop area
        cropPaint.setColor(Color.YELLOW);

        if (currentCropRect != null)
        {
            canvas.drawRect(
                    currentCropRect.left * getWidth(),
                    currentCropRect.top * getHeight(),
                    currentCropRect.right * getWidth(),
                    currentCropRect.bottom * getHeight(),
                    cropPaint);
        }

        cropPaint.setColor(ResourcesUtils.getColor(R.color.colorAccent));

        if (cropRect != null)
        {
            canvas.drawRect(
                    cropRect.left * getWidth(),
                    cropRect.top * getHeight(),
                    cropRect.right * getWidth(),
                    cropRect.bottom * getHeight(),
                    cropPaint);
        }

        // Stamped on every draw, so any redraw, not only one posted by indicateProgress, delays
        // the next throttled one.
        lastInvalidateTime = System.currentTimeMillis();

        if (showProgress)
        {
            // Only OverlayVideo items get a bar; other playable items are skipped.
            for (final PlayableI playable : FilmItApp.getSession().getOverlays().getPlayableItems())
            {
                if (playable instanceof OverlayVideo)
                {
                    final OverlayVideo scenarioVideo = (OverlayVideo) playable;

                    bounds = scenarioVideo.getRectF();

                    int left;
                    int top;
                    int right;
                    int bottom;

                    // A circle sits in a square whose side is the shorter rectangle side, centered
                    // on the rectangle. Example: rect 0.2..0.6 by 0.1..0.3 on a 1000x500 view
                    // gives a side of 100 and a center of (400, 100), so left 350, right 450, top
                    // 50 and bottom 150 + OFFSET_DEFAULT.
                    if (scenarioVideo.isCircle())
                    {
                        final float size = Math.min(bounds.width() * getWidth(), bounds.height() * getHeight());

                        final float centerX = bounds.left * getWidth() + (bounds.width() * getWidth()) / 2;
                        final float centerY = bounds.top * getHeight() + (bounds.height() * getHeight()) / 2;

                        left = (int) (centerX - size / 2);
                        right = (int) (centerX + size / 2);
                        top = (int) (centerY - size / 2);
                        bottom = (int) (centerY + size / 2) + OFFSET_DEFAULT;
                    }
                    else
                    {
                        left = (int) (bounds.left * getWidth());
                        right = (int) (bounds.right * getWidth());
                        top = (int) (bounds.top * getHeight());
                        bottom = (int) (bounds.bottom * getHeight());
                    }

                    canvas.save();

                    if (playable.isVisible())
                    {
                        final int rotation = scenarioVideo.getRotation();

                        if (!scenarioVideo.isCircle())
                        {
                            // Rectangles turn about their center to match the overlay's rotation;
                            // circles are drawn unrotated.
                            canvas.rotate(rotation, (left + right) * 0.5f, (top + bottom) * 0.5f);
                        }

                        // The bar spans OFFSET_DEFAULT pixels above the bottom edge, and its width
                        // is scaled by getPlaybackProgress, e.g. 0.5 fills half the overlay width.
                        canvas.drawRect(left, bottom - OFFSET_DEFAULT,
                                left + scenarioVideo.getPlaybackProgress() * (right - left), bottom,
                                progressPaint);

                        canvas.rotate(-rotation, (left + right) * 0.5f, (top + bottom) * 0.5f);
                    }

                    canvas.restore();
                }
            }
        }

        // The outline is drawn only while a listener is set. Circular videos get a circle of the
        // shorter side; everything else gets a rectangle rotated about its center.
        if (listener != null && selectedGraphic != null)
        {
            bounds = selectedGraphic.getRectF();

            final int left = (int) (bounds.left * getWidth());
            final int right = (int) (bounds.right * getWidth());
            final int top = (int) (bounds.top * getHeight());
            final int bottom = (int) (bounds.bottom * getHeight());

            canvas.save();

            if (selectedGraphic instanceof OverlayVideo && ((OverlayVideo) selectedGraphic).isCircle())
            {
                final float size = Math.min(bounds.width() * getWidth(), bounds.height() * getHeight());
                final float centerX = bounds.left * getWidth() + (bounds.width() * getWidth()) / 2;
                final float centerY = bounds.top * getHeight() + (bounds.height() * getHeight()) / 2;

                canvas.drawCircle(centerX, centerY, size / 2, cropPaint);
            }
            else
            {
                canvas.rotate(selectedGraphic.getRotation(), (left + right) * 0.5f, (top + bottom) * 0.5f);

                // draw selected shape
                canvas.drawRect(left, top, right, bottom, cropPaint);
            }

            canvas.restore();
        }
    }

    /**
     * Returns true only while a graphic is selected. Returning false on ACTION_DOWN means Android
     * sends no further events of that gesture to this view.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        if (!handleTouch)
        {
            return false;
        }

        handleGesture(event);

        return selectedGraphic != null;
    }

    /**
     * Used when the view is registered as its own OnTouchListener. Returning true consumes the
     * event, so onTouchEvent is then skipped.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        if (!handleTouch)
        {
            return false;
        }

        handleGesture(event);

        return true;
    }

    /**
     * Replaces only the listener; the touch listener registration and the bitmap stay as they are.
     */
    public void setListener(final Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Registers this view as its own touch listener exactly when the listener is non-null. A
     * resolution allocates the drawing bitmap, and null frees it. Long press is switched on or off
     * in onAttachedToWindow, so hasResolution must be set before attach to take effect there.
     */
    public void setListener(final Listener listener, final CaptureConfig.Resolution resolution)
    {
        this.listener = listener;
        this.hasResolution = resolution != null;

        if (listener == null)
        {
            setOnTouchListener(null);
        }
        else
        {
            setOnTouchListener(this);
        }

        if (hasResolution)
        {
            onResolutionChanged(resolution);
        }
        else
        {
            recycleBitmap();
        }
    }

    /**
     * Swaps in a fresh empty list rather than clearing the current one, so a list handed to
     * updateOverlaysList keeps its contents.
     */
    public void disableOverlaySelection()
    {
        overlays = new ArrayList<>();
    }

    // Graphic scenario selection and configurations processing

    public OverlayGraphic getOverlayOnTouch(final MotionEvent event)
    {
        // The touch is converted to fractions of the view size. While an item is being edited,
        // that item's graphic form is returned wherever the touch lands, or null if the item is
        // not an OverlayGraphic. Otherwise the last visible overlay whose rectangle contains the
        // point is returned.
        OverlayGraphic selectedOverlay = null;

        final float x = event.getX() / getWidth();
        final float y = event.getY() / getHeight();

        final Overlay editingItem = FilmItApp.getSession().getOverlays().getEditingItem();

        if (editingItem == null)
        {
            for (final OverlayGraphic graphic : overlays)
            {
                if (graphic.isVisible() && graphic.getRectF().contains(x, y))
                {
                    selectedOverlay = graphic;
                }
            }
        }
        else if (editingItem instanceof OverlayGraphic)
        {
            selectedOverlay = editingItem.toGraphic();
        }

        return selectedOverlay;
    }

    /**
     * Null clears the selection; a redraw is posted so the outline appears or disappears.
     */
    public void onOverlayEditing(final Overlay overlay)
    {
        this.selectedGraphic = overlay == null ? null : overlay.toGraphic();

        postInvalidateOnAnimation();
    }

    /**
     * Clears the selection only when the removed overlay equals the selected graphic, as decided
     * by Overlay.equals.
     */
    public void onOverlayRemoved(final Overlay overlay)
    {
        if (overlay.equals(selectedGraphic))
        {
            this.selectedGraphic = null;

            postInvalidateOnAnimation();
        }
    }

    public void onOverlayVisibilityChanged(final Overlay overlay)
    {
        if (overlay.equals(selectedGraphic))
        {
            this.selectedGraphic = null;

            postInvalidateOnAnimation();
        }
    }

    public void updateOverlaysList(ArrayList<OverlayGraphic> overlays)
    {
        // Keeps the caller's list itself, so the caller's later changes to it show up in hit
        // testing.
        this.overlays = overlays;
    }

    public boolean isSelected(final Overlay overlay)
    {
        // Matches by id, not by equals, and is false when either side is null.
        return selectedGraphic != null && overlay != null && selectedGraphic.getId().equals(overlay.getId());
    }

    public final void handleGesture(final MotionEvent event)
    {
        // Records the first finger on every ACTION_DOWN, before the detectors see the event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            firstPointerId = event.getPointerId(event.getActionIndex());
        }

        // The scale detector only receives events the gesture detector did not consume, because &&
        // short-circuits. The twist logic runs only when the scale detector returns true.
        if (!gestureDetector.onTouchEvent(event) && scaleDetector.onTouchEvent(event))
        {
            if (event.getPointerCount() > 1)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        try
                        {
                            // findPointerIndex returns -1 for an unknown id, and getX then throws.
                            // Any throw resets the second id to 0.
                            secondPointerId = event.getPointerId(event.getActionIndex());

                            initialFirstX = event.getX(event.findPointerIndex(firstPointerId));
                            initialFirstY = event.getY(event.findPointerIndex(firstPointerId));
                            initialSecondX = event.getX(event.findPointerIndex(secondPointerId));
                            initialSecondY = event.getY(event.findPointerIndex(secondPointerId));
                        }
                        catch (Throwable e)
                        {
                            secondPointerId = 0;

                            e.printStackTrace();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if (firstPointerId >= 0 && secondPointerId >= 0)
                        {
                            try
                            {
                                firstX = event.getX(event.findPointerIndex(firstPointerId));
                                firstY = event.getY(event.findPointerIndex(firstPointerId));
                                secondX = event.getX(event.findPointerIndex(secondPointerId));

                                final float secondY = event.getY(event.findPointerIndex(secondPointerId));
                                // The angle is the change in direction of the line between the
                                // fingers. Example: a start vector of (100, 0) is at 0 and a new
                                // vector of (0, 100) is at 90 degrees, so the angle is -90; with
                                // baseRotation 30, the new rotation is 30 + 90 = 120.
                                final float prevAngle = (float) Math.atan2((initialSecondY - initialFirstY),
                                        (initialSecondX - initialFirstX));
                                float newAngle = (float) Math.atan2((secondY - firstY), (secondX - firstX));
                                // Java's % keeps the sign, so values are folded into -180..180,
                                // e.g. 270 becomes -90 and -270 becomes 90.
                                float angle = (float) Math.toDegrees(prevAngle - newAngle) % 360;
                                if (angle < -180f)
                                {
                                    angle += 360f;
                                }
                                if (angle > 180f)
                                {
                                    angle -= 360d;
                                }

                                int rotation = (int) angle;

                                if (selectedGraphic != null)
                                {
                                    if (baseRotation == -1)
                                    {
                                        baseRotation = selectedGraphic.getRotation();
                                    }

                                    // Applied relative to baseRotation, so the graphic keeps its
                                    // starting angle and turns only by the finger delta.
                                    rotation = baseRotation + (-1 * rotation);

                                    // Example: 370 becomes 10. Java's remainder keeps the sign of
                                    // the left operand, so -20 stays -20.
                                    if (rotation > 360 || rotation < 0)
                                    {
                                        rotation = rotation % 360;
                                    }

                                    selectedGraphic.setRotation(rotation);

                                    if (listener != null)
                                    {
                                        listener.onOverlayConfigurationChanged(selectedGraphic);
                                    }
                                }
                            }
                            catch (Throwable e)
                            {
                                firstPointerId = 0;
                                secondPointerId = 0;

                                e.printStackTrace();
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_DOWN:
                    {
                        try
                        {
                            firstPointerId = event.getPointerId(event.getActionIndex());
                        }
                        catch (Throwable e)
                        {
                            firstPointerId = 0;

                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
            else
            {
                // The only place baseRotation is reset, so the next twist rereads the graphic's
                // rotation.
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                {
                    baseRotation = -1;
                }
            }
        }

        // Every ACTION_UP, whichever branch ran, schedules a HudHideRunnable 50 ms later and
        // reports the end of the edit.
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            postDelayed(new HudHideRunnable(this, 8), 50);

            if (listener != null)
            {
                listener.onEditFinished();
            }
        }

        // Need to update
        postInvalidateOnAnimation();
    }

    // Drawing functions

    public static void drawOnTouch(final OverlaysView view, final MotionEvent event)
    {
        // Points are stored as fractions and multiplied by the bitmap size, which maps view pixels
        // onto the smaller bitmap. Example: a touch at (540, 960) on a 1080x1920 view is (0.5,
        // 0.5), which becomes (180, 320) on a 360x640 bitmap. lastX and lastY change only while a
        // bitmap exists.
        final float x = event.getX() / view.getWidth();
        final float y = event.getY() / view.getHeight();

        if (view.bitmap != null && !view.bitmap.isRecycled() && view.canvas != null)
        {
            // Touched one point not dragged
            if (Float.compare(view.lastX, x) == 0 && Float.compare(view.lastY, y) == 0)
            {
                // FILL makes the single point render as a solid dot of the stroke width.
                view.drawingPaint.setStyle(Paint.Style.FILL);

                view.canvas.drawPoint(
                        view.bitmap.getWidth() * x,
                        view.bitmap.getHeight() * y,
                        view.drawingPaint);
            }
            // Line was dragged
            else
            {
                view.drawingPaint.setStyle(Paint.Style.STROKE);

                view.canvas.drawLine(
                        view.bitmap.getWidth() * view.lastX,
                        view.bitmap.getHeight() * view.lastY,
                        view.bitmap.getWidth() * x,
                        view.bitmap.getHeight() * y,
                        view.drawingPaint);
            }

            view.lastX = x;
            view.lastY = y;
        }

        // The listener is told even when no bitmap exists, and then receives null.
        if (view.listener != null)
        {
            view.listener.onDrawingChanged(view.bitmap);
        }
    }

    public void indicateProgress()
    {
        // The flag stays set until resetProgress, so any redraw in between also paints the bars.
        // Example: with the last draw at 1000 ms, a call at 1500 skips the redraw and a call at
        // 1750 posts one.
        showProgress = true;

        if (System.currentTimeMillis() - lastInvalidateTime >= INVALIDATE_INTERVAL)
        {
            postInvalidateOnAnimation();
        }
    }

    public void onResolutionChanged(final CaptureConfig.Resolution resolution)
    {
        // A null resolution is logged and the existing bitmap is kept.
        if (resolution == null)
        {
            CameraLog.log("OverlaysView:onResolutionChanged:null", FirebaseCrashlytics.getInstance());

            return;
        }

        if (bitmap != null)
        {
            recycleBitmap();
        }

        // The longer side is fixed at 640 and the other follows the aspect ratio. For example,
        // 1920x1080 gives 640x360, 1080x1920 gives 360x640, and a square gives 640x640.
        int width = 640;
        int height = 640;

        if (resolution.getWidth() > resolution.getHeight())
        {
            height = (int) (((float) resolution.getHeight()) / resolution.getWidth() * width);
        }
        else
        {
            width = (int) (((float) resolution.getWidth()) / resolution.getHeight() * height);
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void setCropRect(RectF rectF)
    {
        // Only stores the rectangle; it appears on the next redraw.
        this.cropRect = rectF;
    }

    public void resetProgress()
    {
        // Redraws only when bars were showing, so repeated calls cost nothing.
        if (showProgress)
        {
            showProgress = false;

            postInvalidateOnAnimation();
        }
    }

    // Drawing settings functions

    public void resetDrawing()
    {
        // With a resolution, swaps in a blank bitmap of the same size with a new canvas and
        // reports it. Without one, nothing happens.
        if (hasResolution)
        {
            bitmap.recycle();

            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            if (listener != null)
            {
                listener.onDrawingChanged(bitmap);
            }
        }
    }

    public void erase(boolean erase)
    {
        final Settings.UiSettings uiSettings = FilmItApp.getSettings().getUiSettings();

        // Erasing draws transparent pixels with DST_IN, which multiplies the destination by source
        // alpha 0 and so clears the bitmap under the stroke. Turning erasing off restores the
        // brush width and color from UiSettings.
        if (erase)
        {
            drawingPaint.setColor(Color.TRANSPARENT);
            drawingPaint.setStrokeWidth(uiSettings.getEraserSize());
            drawingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        else
        {
            drawingPaint.setXfermode(null);
            drawingPaint.setStrokeWidth(uiSettings.getDrawingBrushSize());
            drawingPaint.setColor(uiSettings.getDrawingColor());
        }
    }

    /**
     * Applies the color at once and persists it in UiSettings.
     */
    public void setColor(final int color)
    {
        final Settings.UiSettings uiSettings = FilmItApp.getSettings().getUiSettings();

        drawingPaint.setColor(color);

        uiSettings.setDrawingColor(color);
    }

    /**
     * Persists the size and applies it to the paint at once, whichever mode is active.
     */
    public void setBrushSize(int size)
    {
        final Settings.UiSettings uiSettings = FilmItApp.getSettings().getUiSettings();

        uiSettings.setDrawingBrushSize(size);

        drawingPaint.setStrokeWidth(size);
    }

    /**
     * Persists the size, then applies the stored value to the paint.
     */
    public void setEraserSize(int size)
    {
        final Settings.UiSettings uiSettings = FilmItApp.getSettings().getUiSettings();

        uiSettings.setEraserSize(size);

        drawingPaint.setStrokeWidth(uiSettings.getEraserSize());
    }

    /**
     * Returns the paint's current color, which is transparent while erasing.
     */
    public int getColor()
    {
        return drawingPaint.getColor();
    }

    public void setHandleTouch(boolean handleTouch)
    {
        // The view registers as its own touch listener only when touches are on and a listener
        // exists; otherwise any registration is removed.
        this.handleTouch = handleTouch;

        if (handleTouch && listener != null)
        {
            setOnTouchListener(this);
        }
        else
        {
            setOnTouchListener(null);
        }
    }
}
