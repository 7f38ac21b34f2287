/*
 * Setting row for exposure compensation: the value text is the quantized index times the EV step
 * as a two-decimal number, and the ends show the fixed range from Camera.EV_RANGE.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

import java.text.DecimalFormat;

public class SettingBarEvItem extends SettingBarTextItem {

    public final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    public float evStep;

    public SettingBarEvItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Exactly two fraction digits, so 0.5 shows as 0.50.
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (valueQuantizer == null) {
            return;
        }
        // The index times evStep, rounded to two places: index 3 with step 0.33 gives 0.99. Any
        // comma separator from the locale is replaced by a dot.
        valueView.setText(decimalFormat.format(MathUtils.round((int) valueQuantizer.fromProgress(progress) * evStep, 2)).replace(",", "."));
    }

    /**
     * The step is stored here for later drags, which multiply each new index by it.
     */
    public void update(@NonNull ValueQuantizer valueQuantizer, @NonNull Object value, float evStep) {
        super.update(valueQuantizer, value);
        this.evStep = evStep;

        minValueView.setText(String.valueOf(Camera.EV_RANGE.getLower()));
        valueView.setText(decimalFormat.format(MathUtils.round((int) value * evStep, 2)).replace(",", "."));
        maxValueView.setText(String.valueOf(Camera.EV_RANGE.getUpper()));
    }

}
