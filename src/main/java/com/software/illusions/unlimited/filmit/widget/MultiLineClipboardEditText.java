/*
 * A ClipboardEditText that overrides setImeAction with an empty body, so the base class's IME
 * action setup in that method never runs for this view.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MultiLineClipboardEditText extends ClipboardEditText {
    public MultiLineClipboardEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImeAction() {
    }
}
