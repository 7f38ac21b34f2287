/*
 * An overlay that pairs a SliderView with minimum, current and maximum labels and fades in and
 * out. Subclasses provide the layout and the two animators. init runs from the constructors and
 * builds everything before a subclass constructor body runs. show and update load a quantizer and
 * value into the slider. Touch callbacks from the slider are then turned into values through that
 * quantizer and passed on to the listener.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

import lombok.Getter;
import lombok.Setter;

import unnamed.SliderChangeListener;

public abstract class SliderValueView extends FrameLayout implements SliderChangeListener {

    public TextView minValueView;
    public TextView currentValueView;
    public TextView maxValueView;

    /**
     * Tracks the state the animators are heading to, so show and hide start each animation only
     * once per change.
     */
    @Getter
    public boolean displayed = false;
    /**
     * Stays null until the first update, and until then none of the slider callbacks reach the
     * listener.
     */
    public ValueQuantizer quantizer;
    public ObjectAnimator appearanceAnimator;
    public ObjectAnimator disappearanceAnimator;

    public SliderView sliderView;
    @Setter
    public Listener listener;

    public SliderValueView(Context context) {
        super(context);
        init();
    }

    public SliderValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public abstract ObjectAnimator getAppearanceAnimator();

    public abstract ObjectAnimator getDisappearanceAnimator();

    public void hide() {
        if (!displayed) {
            return;
        }
        displayed = false;
        disappearanceAnimator.start();
    }

    /**
     * getLayoutResId and both animator getters are called while the base constructor runs, so
     * subclass implementations must not rely on their own instance fields.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        sliderView = new SliderView(findViewById(R.id.values_list));
        sliderView.setListener(this);

        minValueView = findViewById(R.id.avv_min_value);
        currentValueView = findViewById(R.id.avv_current_value);
        maxValueView = findViewById(R.id.avv_max_value);

        // The view starts fully transparent before the animators are created, so it stays hidden
        // until show runs the appearance animation.
        setAlpha(ViewUtils.INVISIBLE);
        appearanceAnimator = getAppearanceAnimator();
        appearanceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Both animations last 330 ms and use an accelerate-decelerate curve.
        appearanceAnimator.setDuration(330);

        disappearanceAnimator = getDisappearanceAnimator();
        disappearanceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        disappearanceAnimator.setDuration(330);
    }

    @Override
    public void onDetachedFromWindow() {
        listener = null;
        // The slider's listener is cleared along with this view's listener. The next update or
        // show registers the slider listener again, but the outer listener must be set again by
        // its owner.
        sliderView.setListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onProgressChanged(int progress) {
        if (quantizer != null) {
            quantizer.fromProgress(progress);
            if (listener != null) {
                listener.onValueAdjusted(this, (quantizer.fromProgress(progress)));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(int progress) {
        if (listener != null && quantizer != null) {
            listener.onValueStartTracking(this, quantizer.fromProgress(progress));
        }
    }

    @Override
    public void onStopTrackingTouch(int progress) {
        if (listener != null && quantizer != null) {
            listener.onValueStopTracking(this, quantizer.fromProgress(progress));
        }
    }

    public void setIndicatorsVisibility(boolean isVisible) {
        ViewUtils.visible(isVisible, minValueView, currentValueView, maxValueView);
    }

    public void show(ValueQuantizer quantizer, Object value) {
        // The slider is updated on every call, even when the view is already shown, but the
        // appearance animation starts only on the change from hidden to shown.
        update(quantizer, value);
        if (!displayed) {
            appearanceAnimator.start();
        }
        displayed = true;
    }

    public void update(ValueQuantizer quantizer, Object value) {
        this.quantizer = quantizer;
        // The slider listener is removed while the slider is moved by code, so no callbacks reach
        // the listener during sliderView.update. It is put back afterward so that later touches
        // are reported.
        sliderView.setListener(null);
        // The slider gets the value's progress position and the quantizer's step count as its
        // range.
        sliderView.update(quantizer.toProgress(value), quantizer.getCount());
        sliderView.setListener(this);
    }

    @LayoutRes
    public abstract int getLayoutResId();

    public interface Listener {

        void onValueAdjusted(SliderValueView valueView, Object value);

        void onValueStartTracking(SliderValueView valueView, Object value);

        void onValueStopTracking(SliderValueView valueView, Object value);
    }
}
