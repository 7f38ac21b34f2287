/*
 * An upload progress strip with a cancel button that fades in and out, shared by a landscape and a
 * portrait variant. Subclasses supply the layout and both animators, and init, run from each
 * constructor, inflates the layout, styles the 0 to 100 bar, wires the cancel button to the
 * listener and sets up the animators. show stores the listener and plays the entry animation,
 * update moves the bar and reports completion at 100 or more, and hide resets the bar, drops the
 * listener and plays the exit animation. isActive is true only while a listener is held.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;
import lombok.Setter;

import unnamed.SeekBarApi24;

public abstract class SendVideoIndicator extends LinearLayout {

    public interface Listener {
        void onVideoUploadCancelled();
        void onVideoUploadCompleted();
    }

    protected @Getter SeekBar seekBar;
    public @Setter Listener listener;

    protected AppCompatImageButton cancelButton;
    public ObjectAnimator appearanceAnimator, disappearanceAnimator;

    public SendVideoIndicator(Context context) {
        super(context);
        init();
    }

    public SendVideoIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public abstract @LayoutRes int getLayoutResId();
    public abstract ObjectAnimator getAppearanceAnimator();
    public abstract ObjectAnimator getDisappearanceAnimator();

    /**
     * Runs inside the superclass constructor, so the abstract methods are called before any
     * subclass constructor body or field initializer has run; overrides must not depend on their
     * own fields.
     */
    public void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);

        seekBar = findViewById(R.id.avv_seek_bar);
        seekBar.setProgressTintList(ColorStateList.valueOf(ResourcesUtils.getColor(R.color.colorAccent)));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        // Without a thumb the bar reads as a plain progress strip.
        seekBar.setThumb(null);
        seekBar.setMax(100);

        // On API 22 and lower the drawable from resources replaces the default progress drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Drawable drawable = ResourcesUtils.getDrawable(R.drawable.seekbar_progress);
            seekBar.setProgressDrawable(drawable);
        }

        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> {
            if (listener != null) listener.onVideoUploadCancelled();
        });

        // Starts faded out; the appearance animator brings alpha back up.
        setAlpha(ViewUtils.INVISIBLE);

        appearanceAnimator = getAppearanceAnimator();
        appearanceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        appearanceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the fade-in begins so it can be seen; the disappearance animator
                // hides the view again when it ends.
                ViewUtils.visible(SendVideoIndicator.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        appearanceAnimator.setDuration(330);

        disappearanceAnimator = getDisappearanceAnimator();
        disappearanceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        disappearanceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewUtils.invisible(SendVideoIndicator.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        disappearanceAnimator.setDuration(330);
    }

    public void show(Listener listener) {
        this.listener = listener;
        appearanceAnimator.start();
        // The bar is reset on every show, so each upload starts from zero.
        update(0);
    }

    public void hide() {
        update(0);
        listener = null;
        disappearanceAnimator.start();
    }

    /**
     * percent is read on the 0 to 100 scale set by setMax(100). Any value of 100 or more calls
     * onVideoUploadCompleted on each such call, so a listener must already be set through show.
     */
    public void update(int percent) {
        if (percent >= 100) {
            listener.onVideoUploadCompleted();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SeekBarApi24.setProgress(seekBar, percent);
        } else {
            seekBar.setProgress(percent);
        }
    }

    public boolean isActive() {
        return listener != null;
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropped so the detached view holds no listener and isActive reports false.
        listener = null;
        super.onDetachedFromWindow();
    }

}
