/*
 * A text view whose two constructors both wrap the given context in the UpgradeButton style theme,
 * so that style's attributes apply while defStyleAttr stays 0.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import com.software.illusions.unlimited.filmit.R;

@Deprecated
public class UpgradeButton extends AppCompatTextView {

    public UpgradeButton(Context context) {
        super(new ContextThemeWrapper(context, R.style.UpgradeButton), null, 0);
    }

    public UpgradeButton(Context context, @Nullable AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.UpgradeButton), attrs, 0);
    }

}
