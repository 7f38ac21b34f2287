/*
 * FrameLayout that fits itself to a target width and height pair inside the space its parent
 * offers. setTargetSize changes the pair and requests a new layout.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    public int targetWidth = 1080;
    public int targetHeight = 1920;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the same fitted size as this view.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // A zero in either target falls back to the full offered size, with no fitting.
        if (targetWidth == 0 || targetHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(w, h);
            return;
        }
        // With the default 1080x1920 and w=1080, h=1000: 1000*1920/1080 = 1777, and 1080 < 1777,
        // so the width stays 1080 and the height becomes 1080*1080/1920 = 607. With w=2000, h=500,
        // the else branch gives width 888 and height 500.
        if (w < (h * targetHeight / (float) targetWidth)) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (w * targetWidth / (float) targetHeight), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (h * targetHeight / (float) targetWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    public void setTargetSize(int width, int height) {
        // Zero is accepted here and selects the unfitted fallback in onMeasure.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Target texture view size can't be negative");
        }
        targetWidth = width;
        targetHeight = height;
        requestLayout();
    }
}
