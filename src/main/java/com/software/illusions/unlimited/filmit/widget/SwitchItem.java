/*
 * A toggle switch built from two image views that are created on each attach to a window and
 * removed on detach. The checked field holds the state. updateToggleState maps it to the track's
 * selected state, the knob image and the knob's x position, and animates only when the user
 * clicks. A click flips the state and reports it to the registered listener with a null button.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class SwitchItem extends FrameLayout implements View.OnClickListener {

    public static final int switchHeight = ResourcesUtils.getDimen(R.dimen.switch_height);

    public boolean checked;

    public ImageView backgroundView;

    public ImageView toggleView;

    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public final void updateToggleState(boolean animate) {
        // Before the first attach the child views do not exist, so setChecked only stores the
        // value, and onAttachedToWindow applies it later.
        if (backgroundView == null) return;

        backgroundView.setSelected(checked);
        if (checked) {
            toggleView.setImageDrawable(ResourcesUtils.getDrawable(R.drawable.ic_switch_toggle_on));
            // The knob is switchHeight wide inside a switch 1.5 × switchHeight wide, so x =
            // switchHeight / 2 puts it flush right. For example, height 40 gives width 60 and x
            // 20.
            toggleView.animate()
                    .setDuration(animate ? 330L : 0L)
                    .x(switchHeight / 2)
                    .start();
        } else {
            toggleView.setImageDrawable(ResourcesUtils.getDrawable(R.drawable.ic_switch_toggle_off));
            toggleView.animate()
                    .setDuration(animate ? 330L : 0L)
                    .x(0)
                    .start();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Requires layout params from the parent at attach time, and overrides whatever size they
        // held.
        getLayoutParams().height = switchHeight;
        getLayoutParams().width = (int) (switchHeight * 1.5f);

        backgroundView = new ImageView(getContext());
        // The track is the switch width minus half the height, and half the height tall. For
        // example, height 40 gives a 40 × 20 track inside a 60 × 40 switch.
        LayoutParams fl = new FrameLayout.LayoutParams(getLayoutParams().width - switchHeight/2, switchHeight/2);
        backgroundView.setBackground(ResourcesUtils.getDrawable(R.drawable.back_switch_toggle));
        backgroundView.setLayoutParams(fl);
        // The gravity still takes effect although it is set after setLayoutParams, because the
        // same params object is changed before addView.
        fl.gravity = Gravity.CENTER;
        addView(backgroundView);

        toggleView = new ImageView(getContext());

        // The knob gets no gravity, so it starts at the top-left, and its horizontal place comes
        // only from the x set in updateToggleState.
        fl = new LayoutParams(switchHeight, switchHeight);
        toggleView.setLayoutParams(fl);
        addView(toggleView);

        setOnClickListener(this);

        toggleView.setImageDrawable(ResourcesUtils.getDrawable(R.drawable.ic_switch_toggle_off));
        // A duration of 0 applies a state that setChecked stored before attach without visible
        // motion.
        updateToggleState(false);
    }

    @Override
    public void onClick(View v) {
        ViewUtils.delayClickHandling(v);

        checked = !checked;
        updateToggleState(true);

        if (checkedChangeListener != null) {
            // The listener receives null instead of a CompoundButton, so implementations must not
            // use the first argument.
            checkedChangeListener.onCheckedChanged(null, checked);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the children here pairs with onAttachedToWindow building them again, so each
        // attach leaves exactly one track and one knob.
        removeAllViews();

        super.onDetachedFromWindow();
    }

    /**
     * Never animates, unlike a click, and does not notify the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateToggleState(false);
    }

    public void setListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public SwitchItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A callback for boolean settings keyed by an int id. The switch itself reports only through
     * checkedChangeListener.
     */
    public interface Listener {

        void onBooleanSettingUpdated(int id, boolean value);

    }

}
