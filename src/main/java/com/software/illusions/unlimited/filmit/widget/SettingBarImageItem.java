/*
 * Setting row that inflates the image-item layout, finds its two icons and value text, and sets
 * the icon backgrounds from attributes read in the constructor.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;

public class SettingBarImageItem extends SettingBarItem {

    /**
     * Protected so subclasses can write their own formatted value into it.
     */
    protected TextView valueView;
    public final ImageView leftIcon, rightIcon;

    public SettingBarImageItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);

        leftIcon = findViewById(R.id.sbi_left_icon);
        rightIcon = findViewById(R.id.sbi_right_icon);
        valueView = findViewById(R.id.sbi_value);

        // Reads the SettingBarTextItem styleable; only indices 1 and 2 are handled, and any other
        // attribute is skipped.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingBarTextItem);
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // left icon resource
                case 1: {
                    leftIcon.setBackgroundResource(typedArray.getResourceId(attr, 0));
                    break;
                }
                // right icon resource
                case 2: {
                    rightIcon.setBackgroundResource(typedArray.getResourceId(attr, 0));
                    break;
                }
            }
        }
        // Released once the loop is done, since a TypedArray comes from a shared pool.
        typedArray.recycle();
    }

    @Override
    public void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.w_setting_bar_image_item, this, true);
    }

}
