/*
 * Portrait variant of AdjustValueView. It inflates the portrait layout, whose seek bar is a
 * SeekBarHorizontal, and shows or hides itself by animating alpha together with horizontal scale.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class AdjustValueViewPort extends AdjustValueView {

    public AdjustValueViewPort(Context context) {
        super(context);
    }

    public AdjustValueViewPort(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ObjectAnimator getAppearanceAnimator() {
        // Built during init, this collapses the view horizontally. The animator sets only end
        // values, so it grows from this collapsed state.
        setScaleX(ViewUtils.INVISIBLE);
        PropertyValuesHolder propertyAlpha = PropertyValuesHolder
                .ofFloat(View.ALPHA, ViewUtils.VISIBLE);
        PropertyValuesHolder propertyScale = PropertyValuesHolder
                .ofFloat(View.SCALE_X, ViewUtils.VISIBLE);
        return ObjectAnimator.ofPropertyValuesHolder(this, propertyAlpha, propertyScale);
    }

    @Override
    public ObjectAnimator getDisappearanceAnimator() {
        // Fades the view and collapses it horizontally back to the invisible scale, which is the
        // state the appearance animator starts from.
        PropertyValuesHolder propertyAlpha = PropertyValuesHolder
                .ofFloat(View.ALPHA, ViewUtils.INVISIBLE);
        PropertyValuesHolder propertyScale = PropertyValuesHolder
                .ofFloat(View.SCALE_X, ViewUtils.INVISIBLE);
        return ObjectAnimator.ofPropertyValuesHolder(this, propertyAlpha, propertyScale);
    }

    @Override
    public void init() {
        // After the base init, the seek bar is also registered through SeekBarHorizontal's own
        // setSeekBarChangeListener. The layout's avv_seek_bar must be a SeekBarHorizontal or the
        // cast throws.
        super.init();
        ((SeekBarHorizontal) seekBar).setSeekBarChangeListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.w_adjust_value_view_port;
    }
}
