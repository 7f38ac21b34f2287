/*
 * Sets up the timer overlay screen on top of the text-overlay screen it extends. It supplies an
 * OverlayTimer as the default overlay, stamps it with the TIMER type, and adds a countdown
 * duration bar and a show-progress switch. Each duration change sets the countdown, resets the
 * timer and copies the timer's time string into the overlay text before redrawing. The progress
 * switch is shown only while the countdown is above zero. Its own widgets are bound in
 * onViewCreated before the superclass setup runs.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayTimer;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

public class AddTimerOverlayFragment extends AddTextOverlayFragment {

    public SettingBarItem durationItem;
    public SettingBooleanItem showProgressItem;

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayTimer();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_TIMER_OVERLAY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Relies on overlay already being non-null once super.onAttach returns; the TIMER ordinal
        // is what marks this overlay's type.
        overlay.setType(Overlay.Type.TIMER.ordinal());
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        // Only the show-progress switch is handled here; every other switch id falls through to
        // the text-overlay handling.
        if (id == showProgressItem.getId()) {
            ((OverlayTimer) overlay).setShowProgress(value);
            updateTextOverlay();
        } else {
            super.onBooleanSettingUpdated(id, value);
        }
    }

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        if (item.getId() == R.id.duration_item) {
            // The bar reports whole minutes as an Integer, and a value of 0 also hides the
            // progress switch below.
            int durationMinutes = (Integer) value;

            ((OverlayTimer) overlay).setCountdownTime(durationMinutes);
            ((OverlayTimer) overlay).reset();
            ((OverlayTimer) overlay).setText(((OverlayTimer) overlay).getTimer().getTimeString());

            updateTextOverlay();

            ViewUtils.visible(durationMinutes > 0, showProgressItem);
        }

        // The superclass is called for every item, including the duration bar handled above.
        super.onValueChanged(item, value);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        durationItem = view.findViewById(R.id.duration_item);
        durationItem.setListener(this);
        // The duration runs from 0 to 1440 in steps of 1, so the longest countdown is 1440
        // minutes, or 24 hours.
        durationItem.update(new ValueQuantizerInteger(0, 1440, 1), ((OverlayTimer) overlay).getCountdownTime());

        showProgressItem = view.findViewById(R.id.show_progress_item);
        showProgressItem.setListener(this);

        // Binding before super.onViewCreated means overridden methods such as
        // setOverlaySettingsVisibility already find non-null items if the superclass setup calls
        // them.
        super.onViewCreated(view, savedInstanceState);

        updateTextOverlay();
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        ViewUtils.visible(visible, durationItem);
        // The progress switch needs both the settings to be visible and a countdown above zero.
        ViewUtils.visible(visible && ((OverlayTimer) overlay).getCountdownTime() > 0, showProgressItem);

        super.setOverlaySettingsVisibility(visible);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_timer_overlay;
    }

    public static AddTimerOverlayFragment newInstance() {
        return new AddTimerOverlayFragment();
    }
}
