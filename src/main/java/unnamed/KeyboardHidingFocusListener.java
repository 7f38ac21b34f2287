/*
 * Hides the soft keyboard from the view on every focus change, whether the view gained or lost
 * focus.
 */
package unnamed;

import android.view.View;

import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

public final class KeyboardHidingFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        DeviceUtils.hideKeyboardFrom(view);
    }
}
