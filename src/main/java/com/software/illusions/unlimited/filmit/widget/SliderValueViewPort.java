/*
 * A slider value view variant that supplies its own layout resource and builds its show and hide
 * animations from alpha and horizontal scale together, so the view fades in while stretching out
 * from zero width and fades out while collapsing back.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class SliderValueViewPort extends SliderValueView {

    public SliderValueViewPort(Context context) {
        super(context);
    }

    @Override
    public ObjectAnimator getAppearanceAnimator() {
        // Only scaleX is reset before the animator is built, so the stretch always starts from
        // zero width while alpha starts from whatever alpha the view has at that moment.
        setScaleX(ViewUtils.INVISIBLE);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, ViewUtils.VISIBLE);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, ViewUtils.VISIBLE);

        return ObjectAnimator.ofPropertyValuesHolder(this, alpha, scaleX);
    }

    @Override
    public ObjectAnimator getDisappearanceAnimator() {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, ViewUtils.INVISIBLE);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, ViewUtils.INVISIBLE);

        return ObjectAnimator.ofPropertyValuesHolder(this, alpha, scaleX);
    }

    public SliderValueViewPort(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.w_slider_value_view_port;
    }
}
