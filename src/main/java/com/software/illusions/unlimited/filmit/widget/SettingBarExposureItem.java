/*
 * An image-icon setting row that adds nothing to SettingBarImageItem.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class SettingBarExposureItem extends SettingBarImageItem {

    public SettingBarExposureItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
