/*
 * Landscape variant of the upload indicator: it inflates the landscape layout and animates
 * vertical scale together with alpha, so the strip grows and shrinks along its height as it fades
 * in and out.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class SendVideoIndicatorLand extends SendVideoIndicator {

    public SendVideoIndicatorLand(Context context) {
        super(context);
    }

    public SendVideoIndicatorLand(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.w_send_video_indicator_land;
    }

    @Override
    public ObjectAnimator getAppearanceAnimator() {
        // The start scale is set here because the base init calls this before the view is first
        // shown, so the first appearance grows from the INVISIBLE scale up to VISIBLE.
        this.setScaleY(ViewUtils.INVISIBLE);
        return ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.ALPHA, ViewUtils.VISIBLE),
                PropertyValuesHolder.ofFloat(LinearLayout.SCALE_Y, ViewUtils.VISIBLE)
        );
    }

    @Override
    public ObjectAnimator getDisappearanceAnimator() {
        return ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.ALPHA, ViewUtils.INVISIBLE),
                PropertyValuesHolder.ofFloat(LinearLayout.SCALE_Y, ViewUtils.INVISIBLE)
        );
    }

}
