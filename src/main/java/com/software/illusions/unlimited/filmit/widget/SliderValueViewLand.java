/*
 * A landscape slider overlay that appears by fading in while growing vertically and disappears by
 * fading out while shrinking vertically. Both animators change alpha and scaleY together on this
 * view, and it uses its own landscape layout.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class SliderValueViewLand extends SliderValueView {

    public SliderValueViewLand(Context context) {
        super(context);
    }

    public SliderValueViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ObjectAnimator getAppearanceAnimator() {
        // Sets scaleY to the start value of the growing animation as a side effect. The base init
        // calls this getter only once, so the starting scale is set there.
        setScaleY(ViewUtils.INVISIBLE);
        // The same ViewUtils constants serve as the end values for both alpha and scale, so fade
        // and scale always finish together.
        PropertyValuesHolder fadeIn =
            PropertyValuesHolder.ofFloat(ALPHA, ViewUtils.VISIBLE);
        PropertyValuesHolder scale =
            PropertyValuesHolder.ofFloat(SCALE_Y, ViewUtils.VISIBLE);
        return ObjectAnimator.ofPropertyValuesHolder(this, fadeIn, scale);
    }

    @Override
    public ObjectAnimator getDisappearanceAnimator() {
        PropertyValuesHolder fadeOut =
            PropertyValuesHolder.ofFloat(ALPHA, ViewUtils.INVISIBLE);
        PropertyValuesHolder scaleOut =
            PropertyValuesHolder.ofFloat(SCALE_Y, ViewUtils.INVISIBLE);
        // Only end values are given, so each run starts from whatever alpha and scaleY the view
        // has when start is called.
        return ObjectAnimator.ofPropertyValuesHolder(this, fadeOut, scaleOut);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.w_slider_value_view_land;
    }
}
