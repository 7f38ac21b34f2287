/*
 * A text setting bar for float values that shows 0 as an "auto" abbreviation string and any other
 * value with its float text. Both seeking and update go through setValue, so the two paths always
 * format a value the same way.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

public class SettingBarStepDurationItem extends SettingBarTextItem {

    public SettingBarStepDurationItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, 0.5f shows "0.5" and 2f shows "2.0". Float.compare treats -0.0f as different
     * from 0.0f, so only positive zero becomes the abbreviation.
     */
    private void setValue(float value) {
        String stringValue = String.valueOf(value);
        if (Float.compare(0.0F, value) == 0) {
            stringValue = ResourcesUtils.getString(R.string.auto_abbreviation);
        }
        valueView.setText(stringValue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (valueQuantizer == null) {
            return;
        }
        // The quantizer must return Float objects here, because unboxing any other type throws.
        float value = (float) valueQuantizer.fromProgress(progress);
        setValue(value);
    }

    @Override
    public void update(ValueQuantizer quantizer, Object value) {
        super.update(quantizer, value);
        setValue((float) value);
    }
}
