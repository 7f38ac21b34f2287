/*
 * Frame layout that, once it has a target size, shrinks one side of its measured size so it keeps
 * the target's aspect ratio inside the space offered. With no target, it takes the full offered
 * size.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

public class AutoFitFrameLayout extends FrameLayout {
    protected int targetHeight;
    protected int targetWidth;

    public AutoFitFrameLayout(Context context) {
        super(context);
    }

    public AutoFitFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the parent measure throws, the error is printed and the view keeps its previously
        // measured size instead of failing the layout pass.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable t) {
            t.printStackTrace();
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Check if target size given
        if (targetHeight == 0 || targetWidth == 0) {
            setMeasuredDimension(width, height);
            return;
        }

        // This is the width needed at full height. Example: a 1920x1080 target in a 1000x1000
        // space gives 1777.8. Since 1000 is smaller, the height becomes 1080*1000/1920 = 562, and
        // the view measures 1000x562.
        float originRatio = (float) (targetWidth * height) / targetHeight;

        if (width < originRatio) {
            int newHeight = (int) ((float) (targetHeight * width) / targetWidth);
            setMeasuredDimension(width, newHeight);
        } else {
            int newWidth = (int) ((float) (targetWidth * height) / targetHeight);
            setMeasuredDimension(newWidth, height);
        }
    }

    /**
     * Passes the resolution's height first, matching setTargetSize's parameter order.
     */
    public void setPreviewSize(CaptureConfig.Resolution resolution) {
        setTargetSize(resolution.getHeight(), resolution.getWidth());
    }

    public void setTargetSize(int height, int width) {
        targetHeight = height;
        targetWidth = width;
        requestLayout();
    }
}
