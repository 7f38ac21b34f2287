/*
 * A setting bar built on the image item that shows its quantized value as a whole number of
 * milliseconds in a widened value label. The constructor makes the value label and separator
 * visible, and both live seeking and update write the same "N ms" text.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

public class SettingBarMicDelayItem extends SettingBarImageItem {

    public SettingBarMicDelayItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewUtils.visible(valueView, findViewById(R.id.sbi_separator));
        extendValueView();
    }

    /**
     * Width is 1.5 times the standard text width, e.g. a 40 px dimension gives (int) 60.0 = 60 px,
     * which leaves room for the " ms" suffix.
     */
    public void extendValueView() {
        valueView.getLayoutParams().width =
                (int)(1.5f * ResourcesUtils.getDimen(R.dimen.setting_bar_text_width));
        // Passing the same params object back through setLayoutParams requests a new layout, so
        // the changed width takes effect.
        valueView.setLayoutParams(valueView.getLayoutParams());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (this.valueQuantizer == null) {
            return;
        }
        Object value = valueQuantizer.fromProgress(progress);
        // The cast needs the quantizer to return Integer values; the int is then widened to long,
        // e.g. 120 shows as "120 ms".
        long millis = (int) value;
        String output = millis + " ms";
        valueView.setText(output);
    }

    @Override
    public void update(ValueQuantizer quantizer, Object value) {
        super.update(quantizer, value);
        // The value passed to update must also be an Integer, or the cast throws
        // ClassCastException.
        int millis = (int)value;
        String output = millis + " ms";
        valueView.setText(output);
    }
}
