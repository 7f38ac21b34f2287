/*
 * Selects a TextWatcher behaviour by code; only afterTextChanged acts, and only for code 0.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;

/**
 * Text watchers selected by code. Code 0: a ClipboardEditText refreshes its paste/clear icon after
 * every edit.
 */
public final class TextChangeWatcher implements TextWatcher
{
    public final Object target;
    public final int code;

    public TextChangeWatcher(Object target, int code)
    {
        this.target = target;
        this.code = code;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Any code other than 0 does nothing. For code 0 the target is cast without a check, so it
        // must be a ClipboardEditText.
        switch (code)
        {
            case 0:
            {
                ((ClipboardEditText) target).update();
                break;
            }
        }
    }
}
