/*
 * Crop rectangle model and painter used by CropImageView. setMatrix stores a copy of the view's
 * image matrix, and computeDrawRect derives drawRect from cropRect with it; draw and getHit both
 * read drawRect. A drag goes through getHit, which returns a bit mask of grabbed edges or MOVE,
 * and then handleMotion. handleMotion turns screen deltas into image units, changes cropRect
 * within imageRect, recomputes drawRect and invalidates the view.
 */
package com.software.illusions.unlimited.filmit.model.cut.image;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop rectangle drawn over a CropImageView. It is kept in image (bitmap) coordinates and
 * mapped to the screen with the view's image matrix; it can be moved or resized by its edges and
 * always stays inside the image.
 */
public class HighlightView {
    /**
     * GROW_NONE is 1, not 0, so it takes a bit of its own: a mask with any edge added never equals
     * GROW_NONE, and handleMotion tests edges with & rather than ==.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    /**
     * Grab distance around each edge in dp; it is multiplied by density, so 24 dp is 72 px at
     * density 3.
     */
    public static final float HYSTERESIS_DP = 24f;
    /**
     * Smallest crop side in screen pixels; handleMotion divides it by the scale, so at scale 0.5 a
     * side keeps at least 50 image pixels.
     */
    public static final float MIN_SIZE_PX = 25f;

    public final CropImageView view;
    public final RectF imageRect;
    public final RectF cropRect;
    public final Rect drawRect = new Rect();
    /**
     * Replaced with a copy by setMatrix, so later changes to the view's matrix reach this
     * rectangle only when setMatrix is called again.
     */
    public Matrix matrix = new Matrix();
    public final Paint outsidePaint = new Paint();
    public final Paint outlinePaint = new Paint();
    public final Paint handlePaint = new Paint();
    public final float density;
    /**
     * Only decides whether the four side handles are drawn; hit-testing ignores it.
     */
    public boolean focused = true;

    public HighlightView(CropImageView view, Rect imageRect, RectF cropRect) {
        this.view = view;
        this.imageRect = new RectF(imageRect);
        this.cropRect = new RectF(cropRect);
        this.density = view.getResources().getDisplayMetrics().density;
        outsidePaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(2f * density);
        outlinePaint.setColor(0xFFFFFFFF);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(0xFFFFFFFF);
        setMatrix(view.getImageMatrix());
    }

    public void setMatrix(Matrix imageMatrix) {
        matrix = new Matrix(imageMatrix);
        computeDrawRect();
    }

    public final void computeDrawRect() {
        RectF r = new RectF(cropRect);
        // mapRect turns the image-space rectangle into its screen bounding box; rounding gives the
        // integer rectangle that draw and getHit use.
        matrix.mapRect(r);
        drawRect.set(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        // The image matrix maps drawable coordinates inside the padding box.
        drawRect.offset(view.getPaddingLeft(), view.getPaddingTop());
    }

    /**
     * The crop area in bitmap pixels.
     */
    public Rect getCropRect() {
        // Casting truncates instead of rounding, so left 10.7 becomes 10 and right 99.9 becomes
        // 99.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    public void draw(Canvas canvas) {
        // The area outside the crop rectangle is dimmed.
        Rect viewRect = new Rect();
        view.getDrawingRect(viewRect);
        // Four bands around drawRect: full-width strips above and below, then side strips only as
        // tall as the rectangle, so no area is dimmed twice.
        canvas.drawRect(viewRect.left, viewRect.top, viewRect.right, drawRect.top, outsidePaint);
        canvas.drawRect(viewRect.left, drawRect.bottom, viewRect.right, viewRect.bottom, outsidePaint);
        canvas.drawRect(viewRect.left, drawRect.top, drawRect.left, drawRect.bottom, outsidePaint);
        canvas.drawRect(drawRect.right, drawRect.top, viewRect.right, drawRect.bottom, outsidePaint);
        canvas.drawRect(drawRect, outlinePaint);
        if (focused) {
            float radius = 6f * density;
            int midX = drawRect.centerX();
            int midY = drawRect.centerY();
            canvas.drawCircle(drawRect.left, midY, radius, handlePaint);
            canvas.drawCircle(drawRect.right, midY, radius, handlePaint);
            canvas.drawCircle(midX, drawRect.top, radius, handlePaint);
            canvas.drawCircle(midX, drawRect.bottom, radius, handlePaint);
        }
    }

    /**
     * Which edges (or the whole rectangle) a touch at x, y on the view grabs.
     */
    public int getHit(float x, float y) {
        float hysteresis = HYSTERESIS_DP * density;
        Rect r = drawRect;
        // verticalCheck limits left and right hits to the rectangle's height plus the margin;
        // horizontalCheck limits top and bottom hits to its width plus the margin.
        boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
        boolean horizontalCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);
        int retval = GROW_NONE;
        // Near a corner two bits are set: with density 1 and drawRect (100,100,300,300), a touch
        // at (110,290) grabs left and bottom, giving 1|2|16 = 19.
        if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if ((Math.abs(r.top - y) < hysteresis) && horizontalCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if ((Math.abs(r.bottom - y) < hysteresis) && horizontalCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        // MOVE replaces the whole mask only for a touch inside the rectangle that is farther than
        // the margin from every edge, such as (200,200) in the rectangle above.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /**
     * Applies a drag of dx, dy screen pixels for the grabbed part (from getHit).
     */
    public void handleMotion(int edge, float dx, float dy) {
        if (edge == GROW_NONE) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read, and it is used for both axes, as with the uniform FIT_CENTER
        // scale; a zero scale falls back to 1 so nothing is divided by zero.
        float scale = values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
        // At scale 2, a 40 px drag changes the rectangle by 20 image pixels.
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            // The rectangle is moved first and then pushed back inside without changing size:
            // image 0..100 with rect 80..100 dragged +10 becomes 90..110, and the third offset
            // brings it back to 80..100.
            cropRect.offset(dx, dy);
            cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
            cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        } else {
            float minSize = MIN_SIZE_PX / scale;
            if ((edge & GROW_LEFT_EDGE) != 0) {
                // Each edge is bounded by the image and by the opposite edge minus minSize; with
                // right at 200 and minSize 25, left never passes 175 however far it is dragged.
                cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minSize));
            }
            if ((edge & GROW_RIGHT_EDGE) != 0) {
                cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minSize));
            }
            if ((edge & GROW_TOP_EDGE) != 0) {
                cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minSize));
            }
            if ((edge & GROW_BOTTOM_EDGE) != 0) {
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minSize));
            }
        }
        // drawRect and the view are refreshed after each change so the next draw and getHit see
        // the new position.
        computeDrawRect();
        view.invalidate();
    }
}
