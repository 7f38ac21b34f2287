/*
 * Icon button that switches drawables with animation. A new icon makes a background ImageView grow
 * in while the foreground ImageView shrinks out, each over 330 ms. The starting icon comes from an
 * AnimatedButton XML attribute. An open or closed state is kept in the view's tag as a string. On
 * API 22 and below, checkDrawableSize gives layered shape drawables an explicit size.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;

import unnamed.AnimatedButtonShowListener;
import unnamed.AnimatedButtonHideListener;

public class AnimatedButton extends FrameLayout {

    public final ImageView backgroundIcon;
    public final ImageView foregroundIcon;

    public final ObjectAnimator showAnimator;
    public final ObjectAnimator hideAnimator;
    /**
     * The icon resource from XML index 0, or 0 when absent. setImageResource compares new icons
     * against it.
     */
    @Getter
    public int activeResId;
    /**
     * The last icon passed to setImageResource, stored before any animation starts.
     */
    public int imageResId;

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedButton);
        for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    activeResId = typedArray.getResourceId(index, 0);
                    break;
            }
        }
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.w_animated_button, this, true);
        backgroundIcon = findViewById(R.id.pb_background_icon);
        foregroundIcon = findViewById(R.id.pb_foreground_icon);
        // The foreground starts with the XML icon, or resource 0 if the attribute is absent.
        foregroundIcon.setImageResource(activeResId);

        PropertyValuesHolder showPropAlpha = PropertyValuesHolder
                .ofFloat(View.ALPHA, ViewUtils.VISIBLE);
        PropertyValuesHolder showPropScaleX = PropertyValuesHolder
                .ofFloat(View.SCALE_X, ViewUtils.VISIBLE);
        PropertyValuesHolder showPropScaleY = PropertyValuesHolder
                .ofFloat(View.SCALE_Y, ViewUtils.VISIBLE);
        // The show animator drives backgroundIcon to the visible alpha and scale. setImageResource
        // resets it to invisible first.
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(
                backgroundIcon, showPropAlpha, showPropScaleX, showPropScaleY);
        showAnimator.addListener(new AnimatedButtonShowListener(this));
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.setDuration(330);

        PropertyValuesHolder hidePropAlpha = PropertyValuesHolder
                .ofFloat(View.ALPHA, ViewUtils.INVISIBLE);
        PropertyValuesHolder hidePropScaleX = PropertyValuesHolder
                .ofFloat(View.SCALE_X, ViewUtils.INVISIBLE);
        PropertyValuesHolder hidePropScaleY = PropertyValuesHolder
                .ofFloat(View.SCALE_Y, ViewUtils.INVISIBLE);
        // The hide animator drives foregroundIcon to the invisible alpha and scale, running in
        // parallel with the show animator.
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(
                foregroundIcon, hidePropAlpha, hidePropScaleX, hidePropScaleY);
        hideAnimator.addListener(new AnimatedButtonHideListener(this));
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.setDuration(330);

        // The tag holds the state as the string "closed" or "opened", and a new button starts
        // closed.
        setTag("closed");
    }

    /**
     * This only acts on API 22 and below when the ImageView holds a LayerDrawable. Its first layer
     * must be a GradientDrawable or the cast throws.
     */
    public void checkDrawableSize(ImageView imageView, @DrawableRes int iconRes) {
        if (Build.VERSION.SDK_INT <= 22) {
            // Give the first layer's shape an explicit size on API 22 and below
            if (imageView.getDrawable() instanceof LayerDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) imageView
                        .getDrawable()).getDrawable(0);
                // The size defaults to button_small_size. button_capture uses capture_button_size
                // and button_capture_stop uses capture_button_stop_size.
                int size = ResourcesUtils.getDimen(R.dimen.button_small_size);
                if (iconRes == R.drawable.button_capture) {
                    size = ResourcesUtils.getDimen(R.dimen.capture_button_size);
                } else if (iconRes == R.drawable.button_capture_stop) {
                    size = ResourcesUtils.getDimen(R.dimen.capture_button_stop_size);
                }
                gradientDrawable.setSize(size, size);
                // The ImageView then gets that sized shape layer alone, in place of the whole
                // LayerDrawable.
                imageView.setImageDrawable(gradientDrawable);
            }
        }
    }

    public boolean isClosed() {
        // Any tag other than "closed", including null, counts as not closed.
        return "closed".equals(getTag());
    }

    public void open(@DrawableRes int icon) {
        // open and close set the tag before changing the icon, so isClosed already reports the new
        // state while the animation runs.
        setTag("opened");
        setImageResource(icon);
    }

    public void close(@DrawableRes int icon) {
        setTag("closed");
        setImageResource(icon);
    }

    public void setIcon(@DrawableRes int icon) {
        setImageResource(icon);
    }

    public void setImageResource(@DrawableRes int imageResId) {
        this.imageResId = imageResId;
        // When activeResId is set, a different icon restarts both animators from a reset
        // background, while the same icon does nothing. activeResId is not updated here, so later
        // calls still compare against it. When activeResId equals -1, the icon is only recorded as
        // active, with no animation.
        if (activeResId != -1) {
            if (activeResId != imageResId) {
                // The background is reset to invisible alpha and scale so that the show animator
                // always starts from the collapsed state.
                backgroundIcon.setAlpha(ViewUtils.INVISIBLE);
                backgroundIcon.setScaleX(ViewUtils.INVISIBLE);
                backgroundIcon.setScaleY(ViewUtils.INVISIBLE);
                showAnimator.start();
                hideAnimator.start();
            }
        } else {
            activeResId = imageResId;
        }
    }
}
