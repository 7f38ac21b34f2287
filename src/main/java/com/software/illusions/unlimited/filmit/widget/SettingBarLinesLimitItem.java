/*
 * A text setting bar that shows the infinity sign instead of a number whenever the quantized value
 * is 0, both in the live value label and as the minimum label.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

public class SettingBarLinesLimitItem extends SettingBarTextItem {

    public SettingBarLinesLimitItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The text item has already written the number into valueView, so the line below only
        // replaces it when the value is 0.
        super.onProgressChanged(seekBar, progress, fromUser);
        // The cast needs the quantizer to return Integer values.
        if ((int)valueQuantizer.fromProgress(progress) == 0) {
            this.valueView.setText("" + '\u221E');
        }
    }

    @Override
    public void update(ValueQuantizer quantizer, Object value) {
        super.update(quantizer, value);
        // Runs after the superclass has set minValueView from the quantizer, so the infinity sign
        // replaces that minimum text on every update.
        this.minValueView.setText("" + '\u221E');
    }
}
