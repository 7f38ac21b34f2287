/*
 * A text setting bar whose value label has two formats chosen by the volume flag: a float with
 * decimals when it is true, or a truncated integer with a dB suffix when it is false. The flag
 * also picks the cast in update and onProgressChanged, so it must match the quantizer's value type
 * and be set before the first update.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

import lombok.Setter;

import unnamed.CameraLog;
import unnamed.Interpolator2;

public class SettingBarVolumeItem extends SettingBarTextItem {

    @Setter
    public boolean volume = true;

    public SettingBarVolumeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, with volume true, 0.8 shows "0.8", while 1.5 goes to CameraLog.join with "+"
     * and "dB". With volume false, 3 becomes "3" and then gets the dB suffix.
     */
    private void setValue(float value) {
        String stringValue = volume ? String.valueOf(value) : String.valueOf((int) value);
        if (value > 1) {
            stringValue = CameraLog.join("+", stringValue, "dB");
        }
        if (!volume) {
            stringValue = Interpolator2.concat(stringValue, "dB");
        }
        valueView.setText(stringValue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (valueQuantizer == null) {
            return;
        }
        if (volume) {
            float value = (float) valueQuantizer.fromProgress(progress);
            setValue(value);
        } else {
            // The int is widened to float for setValue, which still shows it as an integer.
            int value = (int)valueQuantizer.fromProgress(progress);
            setValue(value);
        }
    }

    @Override
    public void update(ValueQuantizer quantizer, Object value) {
        super.update(quantizer, value);
        if (volume) {
            // The cast throws ClassCastException unless the value is a Float when volume is true,
            // or an Integer when it is false.
            setValue((float) value);
        } else {
            setValue((int)value);
        }
    }
}
