package unnamed;

import android.view.View;

import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;

public final class KeyboardHidingFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = ClipboardEditText.DESCRIPTION_ATTR_INDEX;
        DeviceUtils.hideKeyboardFrom(view);
    }
}
