/*
 * A settings row that shows a title, a value text and a right arrow, with the title and value
 * optionally given as XML attributes. Enabling the row enables both texts and shows the arrow, and
 * disabling it hides the arrow.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class SettingItem extends RelativeLayout {

    public final TextView titleView;
    public final TextView valueView;
    public final View arrowView;

    public SettingItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.w_settings_item, this, true);
        titleView = findViewById(R.id.si_title);
        valueView = findViewById(R.id.si_value);
        arrowView = findViewById(R.id.ss_right_arrow);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // Only attributes set in XML are visited. Index 0 is the title and index 1 is the value
        // within the SettingItem styleable.
        for (int i= 0, count = typedArray.getIndexCount(); i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0: // title
                    setTitle(typedArray.getString(attr));
                    break;
                case 1: // value
                    setValue(typedArray.getString(attr));
                    break;
                default:
                    break;
            }
        }

        typedArray.recycle();
    }

    /**
     * toString drops any spans, so a value set as a Spannable comes back as plain text.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    /**
     * A later setEnabled(true) makes the arrow visible again, so call this after setting the
     * enabled state.
     */
    public void hideArrow() {
        ViewUtils.invisible(arrowView);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        titleView.setEnabled(isEnabled);
        valueView.setEnabled(isEnabled);
        if (isEnabled) {
            ViewUtils.visible(arrowView);
        } else {
            ViewUtils.invisible(arrowView);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    /**
     * This overload keeps the spans, unlike passing a plain String.
     */
    public void setValue(Spannable value) {
        valueView.setText(value);
    }
}
