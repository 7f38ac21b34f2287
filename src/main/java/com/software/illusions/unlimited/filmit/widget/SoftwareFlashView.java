/*
 * A full-size color overlay. setState(true) adds this view to the parent group, passing index 1
 * and MATCH_PARENT params, then animates its color from transparent to the flash color over 330
 * ms. setState(false) animates it back to transparent over the same time and gives the animation's
 * end to a fade listener that holds this view.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import unnamed.FlashFadeListener;

public class SoftwareFlashView extends View {

    public final ViewGroup parentGroup;

    public SoftwareFlashView(Context context, ViewGroup parentGroup) {
        super(context);

        this.parentGroup = parentGroup;
    }

    public void setState(boolean active) {
        if (active) {
            ViewUtils.addView(parentGroup, this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), 1);
            AnimationUtils.getColorValueAnimator(this, Color.TRANSPARENT, ResourcesUtils.getColor(R.color.software_flash), 330L).start();
        } else {
            // This branch does not remove the view from its parent; anything done after the fade
            // is left to the listener attached below.
            ValueAnimator animator = AnimationUtils.getColorValueAnimator(this, ResourcesUtils.getColor(R.color.software_flash), Color.TRANSPARENT, 330L);
            animator.addListener(new FlashFadeListener(this));
            animator.start();
        }
    }
}
