package com.software.illusions.unlimited.filmit.model.cut.image;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dragging the crop rectangle: it stays inside the image and keeps a least size. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());

    HighlightView crop(Rect image, RectF rect) {
        HighlightView highlight = new HighlightView(view, image, rect);
        view.add(highlight);
        return highlight;
    }

    void drag(float x, float y, float toX, float toY) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void movingStopsAtTheImageEdges() {
        HighlightView highlight = crop(new Rect(0, 0, 400, 300), new RectF(100, 100, 200, 200));

        drag(150, 150, 950, 950);
        assertEquals(new Rect(300, 200, 400, 300), highlight.getCropRect());

        drag(350, 250, -950, -950);
        assertEquals(new Rect(0, 0, 100, 100), highlight.getCropRect());
    }

    @Test
    public void edgesStayInsideTheImageAndApartByTheLeastSize() {
        HighlightView highlight = crop(new Rect(0, 0, 400, 300), new RectF(100, 100, 200, 200));

        // The left edge dragged far left stops at the image, then far right stops short of the
        // right edge.
        drag(100, 150, -500, 150);
        assertEquals(0, highlight.getCropRect().left);
        drag(0, 150, 900, 150);
        assertEquals(200 - (int) HighlightView.MIN_SIZE_PX, highlight.getCropRect().left);

        // A corner grabs two edges at once.
        drag(200, 200, 900, 900);
        assertEquals(new Rect(175, 100, 400, 300), highlight.getCropRect());

        // A touch away from the rectangle grabs nothing.
        drag(20, 280, 60, 60);
        assertEquals(new Rect(175, 100, 400, 300), highlight.getCropRect());
    }
}
