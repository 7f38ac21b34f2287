/*
 * The base text setting bar, whose layout holds minimum, current and maximum value labels under
 * the seek bar. The superclass constructor calls inflateLayout before it looks up any views, and
 * later overrides fill in the three labels from the quantizer.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

public class SettingBarTextItem extends SettingBarItem {

    /**
     * These three fields stay null until the superclass constructor has returned, so code that
     * runs inside that constructor must not touch them.
     */
    protected TextView minValueView;
    protected TextView valueView;
    protected TextView maxValueView;

    public SettingBarTextItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        minValueView = findViewById(R.id.sbi_min_value);
        valueView = findViewById(R.id.sbi_value);
        maxValueView = findViewById(R.id.sbi_max_value);
    }

    @Override
    public void inflateLayout(Context context) {
        // Inflates straight into this view, so every sbi_* id the superclass and this class look
        // up exists right after this call.
        LayoutInflater.from(context).inflate(R.layout.w_setting_bar_text_item, this, true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (valueQuantizer == null) {
            return;
        }
        // The label shows the object's own toString text, so its format is set by whatever type
        // the quantizer returns.
        valueView.setText(valueQuantizer.fromProgress(progress).toString());
    }

    @Override
    public void update(ValueQuantizer quantizer, Object value) {
        super.update(quantizer, value);
        minValueView.setText(quantizer.getMinValueString());
        // The raw value is shown, not a quantized one, and a null value throws here.
        valueView.setText(value.toString());
        maxValueView.setText(quantizer.getMaxValueString());
    }
}
