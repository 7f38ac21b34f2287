/*
 * Base class for an overlay that lets the user adjust a value on a seek bar through a
 * ValueQuantizer, showing the range ends and the current value. init inflates the subclass layout,
 * wires up the seek bar and builds the subclass's show and hide animators. show and update load a
 * quantizer and a value into the seek bar and labels. The seek bar callbacks map progress back
 * through the quantizer and forward the result to the Listener. displayed records whether the view
 * is shown, so repeated show or hide calls don't restart the animations.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

import lombok.Getter;
import lombok.Setter;

import unnamed.AdjustValueHideListener;

public abstract class AdjustValueView extends LinearLayout
        implements SeekBar.OnSeekBarChangeListener {

    @Getter
    protected SeekBar seekBar;
    public TextView minValueView;
    public TextView currentValueView;
    public TextView maxValueView;
    @Getter
    public boolean displayed = false;
    /**
     * Set by update. It stays null until the first show or update, a case that onProgressChanged
     * checks for.
     */
    public ValueQuantizer quantizer;
    @Setter
    public Listener listener;

    public ObjectAnimator appearanceAnimator;
    public ObjectAnimator disappearanceAnimator;

    public AdjustValueView(Context context) {
        super(context);
        init();
    }

    public AdjustValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AdjustValueView);
        int n = attributes.getIndexCount();
        for (int i = 0; i < n; ++i) {
            attributes.getIndex(i);
        }
        attributes.recycle();
    }

    /**
     * Runs from both constructors, so subclass overrides of init, getLayoutResId and the animator
     * factories run before any subclass constructor body. The inflated layout must contain the
     * avv_* ids.
     */
    public void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);

        seekBar = findViewById(R.id.avv_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        minValueView = findViewById(R.id.avv_min_value);
        currentValueView = findViewById(R.id.avv_current_value);
        maxValueView = findViewById(R.id.avv_max_value);

        // The progress, track and thumb are tinted white. On API 22 and below, a custom progress
        // drawable is also set.
        seekBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        seekBar.setProgressTintMode(PorterDuff.Mode.ADD);
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        seekBar.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
        if (Build.VERSION.SDK_INT <= 22) {
            seekBar.setProgressDrawable(ResourcesUtils.getDrawable(R.drawable.seekbar_progress));
        }

        // The view starts transparent. The appearance animator gives only end values, so it
        // animates from this state.
        setAlpha(ViewUtils.INVISIBLE);
        appearanceAnimator = getAppearanceAnimator();
        appearanceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        appearanceAnimator.setDuration(330);

        disappearanceAnimator = getDisappearanceAnimator();
        disappearanceAnimator.addListener(new AdjustValueHideListener());
        disappearanceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        disappearanceAnimator.setDuration(330);
    }

    public abstract ObjectAnimator getAppearanceAnimator();

    public abstract ObjectAnimator getDisappearanceAnimator();

    @LayoutRes
    public abstract int getLayoutResId();

    public void setIndicatorsVisibility(boolean visible) {
        ViewUtils.visible(visible, minValueView, currentValueView, maxValueView);
    }

    public void setThumbDrawable(Drawable drawable) {
        seekBar.setThumb(drawable);
        // A transparent SRC_IN filter hides the progress drawable and the new thumb is tinted
        // white, so only the thumb stays visible.
        seekBar.getProgressDrawable().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    public void show(ValueQuantizer quantizer, Object value) {
        // The seek bar and labels refresh on every call, but the appearance animation starts only
        // when the view is not already displayed.
        update(quantizer, value);
        if (!displayed) {
            appearanceAnimator.start();
        }
        displayed = true;
    }

    public void hide() {
        if (!displayed) return;
        displayed = false;
        disappearanceAnimator.start();
    }

    public void update(ValueQuantizer quantizer, Object value) {
        this.quantizer = quantizer;
        // The change listener is detached while max and progress are set, so these programmatic
        // changes don't reach onProgressChanged or the Listener. It is attached again afterwards.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(quantizer.getCount());
        // Progress comes from the quantizer. For example, an integer quantizer with min 0, step 5
        // and value 7 gives progress 1.
        seekBar.setProgress(quantizer.toProgress(value));
        seekBar.setOnSeekBarChangeListener(this);
        minValueView.setText(quantizer.getMinValueString());
        // Float values are shown through MathUtils.round with 1, whatever precision the quantizer
        // itself uses.
        if (value instanceof Float) {
            currentValueView.setText(String.valueOf(MathUtils.round((float) value, 1)));
        } else {
            currentValueView.setText(String.valueOf(value));
        }
        maxValueView.setText(quantizer.getMaxValueString());
    }

    @Override
    public void onDetachedFromWindow() {
        // The listener is cleared on detach, so it has to be set again through setListener after
        // reattaching for callbacks to reach it.
        listener = null;
        super.onDetachedFromWindow();
    }

    /*
     SeekBar
      */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before the first update there is no quantizer, so progress cannot be mapped to a value
        // yet.
        if (quantizer == null) return;
        Object value = quantizer.fromProgress(progress);
        if (value instanceof Float) {
            currentValueView.setText(String.valueOf(MathUtils.round((float) value, 1)));
        } else {
            currentValueView.setText(String.valueOf(value));
        }
        // This fires for user drags and any other change made while the seek bar listener is
        // attached. It passes the quantized value, not the raw progress.
        listener.onValueAdjusted(this, quantizer.fromProgress(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The tracking callbacks report the quantized value at the current progress when a touch
        // starts or ends.
        listener.onValueStartTracking(this, quantizer.fromProgress(seekBar.getProgress()));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onValueStopTracking(this, quantizer.fromProgress(seekBar.getProgress()));
    }

    /**
     * Receives quantized values continuously as progress changes, plus once at the start and once
     * at the end of each touch.
     */
    public interface Listener {

        void onValueAdjusted(AdjustValueView adjustValueView, Object value);

        void onValueStartTracking(AdjustValueView adjustValueView, Object value);

        void onValueStopTracking(AdjustValueView adjustValueView, Object value);
    }
}
