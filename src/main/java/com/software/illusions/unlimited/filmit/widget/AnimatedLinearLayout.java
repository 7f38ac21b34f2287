/*
 * LinearLayout that installs a new LayoutTransition and then applies
 * AnimationUtils.enableLayoutChangeAnimation to itself at construction.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;

public class AnimatedLinearLayout extends LinearLayout {

    public AnimatedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutTransition(new LayoutTransition());
        AnimationUtils.enableLayoutChangeAnimation(this);
    }
}
