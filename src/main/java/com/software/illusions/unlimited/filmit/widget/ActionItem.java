/*
 * Settings row: a FrameLayout that inflates a layout holding a Button and takes the button's text,
 * text colour, left icon and the row background from ActionItem XML attributes at construction.
 * setIcon and setTitle can change the icon and title afterwards.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class ActionItem extends FrameLayout {

    public final Button button;

    public ActionItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.w_action_item, this, true);
        button = findViewById(R.id.action_item);
        // The ripple background is the default, so it stays when the index-2 attribute is absent.
        setBackgroundResource(R.drawable.ripple_setting_item);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionItem);
        for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                // Index 2 is read as a boolean: false swaps in the non-ripple back_settings_item
                // background, while true keeps the ripple.
                case 2:
                    boolean enabled = typedArray.getBoolean(index, true);
                    if (enabled) {
                        setBackgroundResource(R.drawable.ripple_setting_item);
                    } else {
                        setBackgroundResource(R.drawable.back_settings_item);
                    }
                    break;

                case 1:
                    setIcon(typedArray.getResourceId(index, 0));
                    break;

                case 3:
                    button.setText(typedArray.getString(index));
                    break;

                case 0:
                    // Index 0 sets the button text colour, with color_accent_red as the default
                    // value passed to getColor.
                    button.setTextColor(typedArray.getColor(index, ResourcesUtils.getColor(R.color.color_accent_red)));
                    break;
            }
        }
        // The TypedArray goes back to its pool here and must not be read after this call.
        typedArray.recycle();
    }

    public void setIcon(@DrawableRes int icon) {
        Drawable drawable = ResourcesUtils.getDrawable(icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first. The icon goes on the left side only.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        button.setCompoundDrawables(drawable, null, null, null);
    }

    public void setTitle(@StringRes int title) {
        button.setText(title);
    }
}
