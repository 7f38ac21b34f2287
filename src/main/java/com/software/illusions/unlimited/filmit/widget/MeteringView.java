/*
 * Draws the tap-to-meter marker on a camera preview. show places the marker around a touch point,
 * clamps its square inside a parent view, resets its two background layers, grows it in and
 * returns the clamped center. onSuccess marks it completed, animates the border layer's colour
 * from border_metering to meteringColor, and shows a lock or open-lock icon when lockable. lock
 * and unlock change that icon afterwards. hide shrinks and fades the marker out and passes the
 * caller's Listener to the end-of-animation handler. The background must be a LayerDrawable whose
 * layers 0 and 1 are GradientDrawables.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;

import unnamed.AnimatorUpdateCallback;

public class MeteringView extends AppCompatImageView {
    public static final int NONE = 0;

    /**
     * Set from isLocked by show and changed by lock and unlock; onSuccess reads it together with
     * lockable to pick the icon.
     */
    public boolean locked;
    public boolean lockable;
    @Getter public boolean completed;

    /**
     * End colour of the border animation in onSuccess, taken from the metering_color attribute or
     * else the af_ae_wb_metering default.
     */
    public int meteringColor;

    public interface Listener {
        void onHide();
    }

    public MeteringView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MeteringView);

        // Only attributes set in XML are iterated, so the default is assigned up front for when
        // metering_color is absent.
        meteringColor = ResourcesUtils.getColor(R.color.af_ae_wb_metering);
        int attributeCount = array.getIndexCount();
        for (int i = 0; i < attributeCount; i++) {
            int attribute = array.getIndex(i);

            switch (attribute) {
                case R.styleable.MeteringView_metering_color:
                    meteringColor = array.getColor(
                            attribute,
                            ResourcesUtils.getColor(R.color.af_ae_wb_metering));
                    break;
            }
        }
        // The TypedArray must not be read after recycle, so every attribute is taken in the loop
        // above.
        array.recycle();

        AnimationUtils.enableLayoutChangeAnimation(this);
    }

    public void hide(MeteringView.Listener hideListener) {
        // The start values are forced to the fully shown state, so a hide called during a show
        // animation still animates from full size and opacity.
        setScaleX(ViewUtils.VISIBLE);
        setScaleY(ViewUtils.VISIBLE);
        setAlpha(ViewUtils.VISIBLE);

        // The MeteringHideListener set here stays on this view's animator until show clears it.
        animate()
                .scaleX(ViewUtils.INVISIBLE)
                .scaleY(ViewUtils.INVISIBLE)
                .alpha(ViewUtils.INVISIBLE)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(330L)
                .setListener(new MeteringHideListener(this, hideListener))
                .start();
    }

    public void lock() {
        locked = true;

        setImageResource(R.drawable.ic_lock);
    }

    public void onSuccess() {
        completed = true;

        // Layer 1 is the border layer that show sets up; a background of any other shape makes
        // these casts throw ClassCastException.
        LayerDrawable layerDrawable = (LayerDrawable) getBackground();
        Drawable drawable = layerDrawable.getDrawable(1);

        GradientDrawable unboxed = (GradientDrawable) drawable;

        ValueAnimator valueAnimator = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                ResourcesUtils.getColor(R.color.border_metering),
                meteringColor);
        valueAnimator.addUpdateListener(new AnimatorUpdateCallback(unboxed, 3));
        valueAnimator.start();

        // Lockable and locked gives ic_lock, lockable and unlocked gives ic_lock_open, and not
        // lockable gives resource 0, which clears the image.
        setImageResource(lockable ? (locked ? R.drawable.ic_lock : R.drawable.ic_lock_open) : 0);
    }

    public Point show(MotionEvent event, View parent, boolean lockable, boolean isLocked) {
        completed = false;

        // Layout-change animation is switched off only when the marker was hidden; a marker that
        // is already showing keeps whatever the constructor enabled as it moves.
        if (!ViewUtils.isVisible(this)) {
            AnimationUtils.disableLayoutChangeAnimation(this);
        }

        this.lockable = lockable;
        this.locked = isLocked;

        ViewUtils.visible(this);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

        // The marker spans radius pixels per side, and width, half of that, offsets the top-left
        // corner from the touch; for example, radius 100 gives width 50.
        int radius = ResourcesUtils.getDimen(R.dimen.focus_view_radius);
        int width = radius / 2;

        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);

        // Raw event coordinates are compared against the parent's location in the window in the
        // clamping below.
        int left = (int) (event.getRawX() - width);
        int top = (int) (event.getRawY() - width);

        // Keep the metering area inside the parent view
        if (left < parentLocation[0]) {
            // With the parent at x 0, 1080 wide and radius 100, a touch at x 20 gives left -30,
            // raised to 0; a touch at x 1070 gives left 1020, and since 1120 > 1080 it moves to
            // 980.
            left = parentLocation[0];
        } else if (left + radius > parentLocation[0] + parent.getWidth()) {
            left = parentLocation[0] + parent.getWidth() - radius;
        }

        if (top < parentLocation[1]) {
            top = parentLocation[1];
        } else if (top + radius > parentLocation[1] + parent.getHeight()) {
            top = parentLocation[1] + parent.getHeight() - radius;
        }

        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        setLayoutParams(layoutParams);

        // The center is built from the clamped corner, so near an edge it differs from the touch;
        // a touch at x 20 above yields center x 50.
        Point center = new Point(left + width, top + width);

        LayerDrawable background = (LayerDrawable) getBackground();

        GradientDrawable fillBackground = (GradientDrawable) background.getDrawable(0);
        fillBackground.setColor(ResourcesUtils.getColor(R.color.metering_area));

        GradientDrawable border = (GradientDrawable) background.getDrawable(1);
        // The stroke is reset to border_metering on every show, the same colour the onSuccess
        // animation starts from.
        border.setStroke(
                ResourcesUtils.getDimen(R.dimen.focus_view_border_size),
                ResourcesUtils.getColor(R.color.border_metering));

        setScaleX(ViewUtils.INVISIBLE);
        setScaleY(ViewUtils.INVISIBLE);
        setAlpha(ViewUtils.INVISIBLE);

        // setListener(null) drops a MeteringHideListener left by an earlier hide, which the
        // ViewPropertyAnimator would otherwise keep and run when this show animation ends.
        animate()
                .setListener(null)
                .scaleX(ViewUtils.VISIBLE)
                .scaleY(ViewUtils.VISIBLE)
                .alpha(ViewUtils.VISIBLE)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(330L)
                .start();

        setScaleType(ImageView.ScaleType.CENTER);
        // Any lock icon from an earlier onSuccess is cleared until the new metering succeeds.
        setImageResource(0);

        return center;
    }

    public void unlock() {
        locked = false;
        setImageResource(R.drawable.ic_lock_open);
    }
}
