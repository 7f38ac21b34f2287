/*
 * Landscape variant of AdjustValueView. It inflates the landscape layout, whose seek bar is a
 * SeekBarVertical, and shows or hides itself by animating alpha together with vertical scale.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class AdjustValueViewLand extends AdjustValueView {

    public AdjustValueViewLand(Context context) {
        super(context);
    }

    public AdjustValueViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ObjectAnimator getAppearanceAnimator() {
        // Built during init, this collapses the view vertically. The animator sets only end
        // values, so it grows from this collapsed state.
        setScaleY(ViewUtils.INVISIBLE);
        PropertyValuesHolder propertyAlpha = PropertyValuesHolder
                .ofFloat(View.ALPHA, ViewUtils.VISIBLE);
        PropertyValuesHolder propertyScale = PropertyValuesHolder
                .ofFloat(View.SCALE_Y, ViewUtils.VISIBLE);
        return ObjectAnimator.ofPropertyValuesHolder(this, propertyAlpha, propertyScale);
    }

    @Override
    public ObjectAnimator getDisappearanceAnimator() {
        // Fades the view and collapses it vertically back to the invisible scale, which is the
        // state the appearance animator starts from.
        PropertyValuesHolder propertyAlpha = PropertyValuesHolder
                .ofFloat(View.ALPHA, ViewUtils.INVISIBLE);
        PropertyValuesHolder propertyScale = PropertyValuesHolder
                .ofFloat(View.SCALE_Y, ViewUtils.INVISIBLE);
        return ObjectAnimator.ofPropertyValuesHolder(this, propertyAlpha, propertyScale);
    }

    @Override
    public void init() {
        // After the base init, the seek bar is also registered through SeekBarVertical's own
        // setSeekBarChangeListener. The layout's avv_seek_bar must be a SeekBarVertical or the
        // cast throws.
        super.init();
        ((SeekBarVertical) seekBar).setSeekBarChangeListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.w_adjust_value_view_land;
    }
}
