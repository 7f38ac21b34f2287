/*
 * TextureView that fits a target aspect ratio inside the space it is given, plus a static helper
 * that does the same fit for a plain maximum Size. Setting a target requests a new layout, and a
 * zero width or height turns the fitting off.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

public class AutoFitTextureView extends TextureView {
    protected int targetHeight;
    protected int targetWidth;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when there is no resolution; max must not be null. Example: max 1080x1920 with
     * a 1920x1080 resolution gives 1920*1920/1080 = 3413, which is wider than 1080, so the result
     * is 1080 wide and 1080*1080/1920 = 607 high.
     */
    public static Size measure(Size max, CaptureConfig.Resolution to) {
        if (to == null) {
            return null;
        }
        float originRatio = (float) (to.getWidth() * max.getHeight())
                / to.getHeight();

        if (max.getWidth() < originRatio) {
            int newHeight = (int) ((float) (to.getHeight() * max.getWidth()) / to.getWidth());
            return new Size(max.getWidth(), newHeight);
        } else {
            int newWidth = (int) ((float) (to.getWidth() * max.getHeight()) / to.getHeight());
            return new Size(newWidth, max.getHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Check if target size given
        if (targetHeight == 0 || targetWidth == 0) {
            setMeasuredDimension(width, height);
            return;
        }

        float originRatio = (float) (targetWidth * height)
                / targetHeight;

        if (width < originRatio) {
            int newHeight = (int) ((float) (targetHeight * width) / targetWidth);
            setMeasuredDimension(width, newHeight);
        } else {
            int newWidth = (int) ((float) (targetWidth * height) / targetHeight);
            setMeasuredDimension(newWidth, height);
        }
    }

    public void setTargetSize(int height, int width) {
        // Zero is allowed and makes onMeasure use the full offered size; only negative sizes are
        // rejected.
        if (height < 0 || width < 0) {
            throw new IllegalArgumentException(
                    "Target texture view size can't be negative");
        }
        targetHeight = height;
        targetWidth = width;
        requestLayout();
    }
}
