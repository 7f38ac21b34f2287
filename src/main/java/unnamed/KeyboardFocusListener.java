package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;

/**
 * Focus handlers selected by code:
 * 0 ClipboardEditText: refreshes the paste/clear icon, which depends on focus;
 * 2 any view: opens the soft keyboard once the view has focus.
 */
public final class KeyboardFocusListener implements View.OnFocusChangeListener
{
    public final Object target;
    public final int code;

    public KeyboardFocusListener(Object target, int code)
    {
        this.target = target;
        this.code = code;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        switch (code)
        {
            case 0:
            {
                ((ClipboardEditText) target).update();
                break;
            }
            case 2:
            {
                if (!hasFocus)
                {
                    break;
                }
                final View focused = (View) target;
                // Posted, so the window has taken the focus before the keyboard is requested.
                focused.post(() ->
                {
                    InputMethodManager imm = (InputMethodManager) focused.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                break;
            }
        }
    }
}
