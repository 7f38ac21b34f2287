/*
 * Dialog that lets the user pick a colour with a ColorPickerView and hands the chosen colour to a
 * listener when OK is pressed. newInstance stores the initial colour in the arguments, and show()
 * adds a Listener under "listener"; onCreateView reads both back. Each change in the picker
 * overwrites the color field and the hex label. The left and right buttons step the colour and
 * keep the arrow buttons visible, each press restarting a 10 s delayed task. onDestroyView cancels
 * pending handler work and drops both listeners, so no callback reaches a destroyed view.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.ColorPickerView;

import java.io.Serializable;

import unnamed.DelayedTask;

public class ColorPickerDialogFragment extends BaseDialogFragment {

    /**
     * Wraps a ColorListener so it can be stored in the arguments bundle as a Serializable.
     */
    public static class Listener implements Serializable, Parcelable, ColorListener {
        public static final Creator<Listener> CREATOR = new ColorPickerListenerCreator();

        public ColorListener colorAction;

        public Listener() {

        }

        public Listener(ColorListener colorAction) {
            this.colorAction = colorAction;
        }

        /**
         * Does nothing when no colour action was given.
         */
        public void onColorSelected(final int color) {
            if (colorAction != null) {
                colorAction.onColorSelected(color);
            }
        }

        public Listener(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Colour callback alone, so a lambda can be passed; Listener is one too, which keeps a null
     * listener resolving to the Listener form.
     */
    public interface ColorListener extends Serializable {
        void onColorSelected(int color);
    }

    public static final String ARG_COLOR = "color";

    public int color;
    public TextView hexView;
    public Handler handler;
    public Listener listener;
    public View leftButton;
    public View rightButton;
    public ColorPickerView colorPickerView;

    /**
     * Keeps the low 24 bits, which drops alpha, as six uppercase hex digits; 0xFF336699 gives
     * "#336699".
     */
    public static String colorToHexString(final int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static ColorPickerDialogFragment newInstance(final int color) {
        final ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        final Bundle args = BaseDialogFragment.newInstance(
                fragment.getArguments(),
                ResourcesUtils.getString(R.string.pick_a_color),
                "",
                ResourcesUtils.getString(R.string.ok),
                true,
                true);
        // Added on top of the base dialog arguments so onCreateView can read it back as the
        // starting colour.
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pending callbacks are cleared before posting, so each press restarts the 10 s delay instead
     * of stacking tasks.
     */
    public final void showButtonsTemporarily() {
        handler.removeCallbacksAndMessages(null);
        ViewUtils.visible(new View[]{leftButton, rightButton});
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new DelayedTask(this, 13), 10000L);
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.COLOR_PICKER;
    }

    @Override
    public void onClick(final View v) {
        // The base class handles the shared dialog buttons first; this switch only adds the
        // colour-specific behaviour.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.d_left_button:
                showButtonsTemporarily();
                colorPickerView.slideColorLeft();
                break;
            case R.id.d_ok_button:
                if (listener != null) {
                    // Passes the last colour the picker reported, or the initial one if the user
                    // never changed it.
                    listener.onColorSelected(color);
                }
                break;
            case R.id.d_right_button:
                showButtonsTemporarily();
                colorPickerView.slideColorRight();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Null when the dialog was shown without a listener, which the OK branch allows for.
        listener = (Listener) getArguments().getSerializable("listener");
        // Restores the colour from the arguments each time the view is created.
        color = getArguments().getInt(ARG_COLOR);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The handler exists only after onViewCreated, and cancelling here keeps the delayed task
        // from running after the view is gone.
        handler.removeCallbacksAndMessages(null);
        colorPickerView.setListener(null);
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the looper of the thread creating the view, so delayed tasks run there.
        handler = new Handler();
        colorPickerView = view.findViewById(R.id.d_color_picker_view);
        // The initial colour is set before the change listener is attached.
        colorPickerView.setInitialColor(color);
        colorPickerView.setListener(color -> {
            hexView.setText(colorToHexString(this.color = color));
        });
        hexView = view.findViewById(R.id.d_color_hex_view);
        hexView.setText(colorToHexString(color));
        leftButton = view.findViewById(R.id.d_left_button);
        leftButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.d_right_button);
        rightButton.setOnClickListener(this);

    }


    /**
     * The listener must be in the arguments before showing, because onCreateView reads it from
     * there.
     */
    public void show(final UiFragment parentFragment, final Listener listener) {
        getArguments().putSerializable("listener", listener);
        super.show(parentFragment);
    }

    /**
     * Wraps a lambda in a Listener so both overloads go through the same arguments path.
     */
    public void show(final UiFragment parentFragment, final ColorListener onColor) {
        show(parentFragment, new Listener(onColor));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_color_picker_dialog;
    }

}
