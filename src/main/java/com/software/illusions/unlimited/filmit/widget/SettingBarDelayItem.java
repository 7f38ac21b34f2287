/*
 * Setting row whose value is a duration in whole seconds, shown as time text. Both
 * onProgressChanged and update turn the seconds into milliseconds and choose one of two TimeUtils
 * formats by secondsMinutes, with truncateEmptyHours passed to the time-string format.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TimeUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

import java.util.concurrent.TimeUnit;

import lombok.Setter;

public class SettingBarDelayItem extends SettingBarImageItem {

    public @Setter boolean secondsMinutes, truncateEmptyHours;

    public SettingBarDelayItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Defaults to the time-string format with empty hours truncated; a change through the
        // setters shows on the next progress event or update.
        secondsMinutes = false;
        truncateEmptyHours = true;

        ViewUtils.visible(valueView, findViewById(R.id.sbi_separator));
    }

    public void extendValueView() {
        // Widens the value text to one and a half times the standard setting text width so longer
        // time strings fit.
        valueView.getLayoutParams().width = (int) (1.5f * ResourcesUtils.getDimen(R.dimen.setting_bar_text_width));
        valueView.setLayoutParams(valueView.getLayoutParams());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // No quantizer exists until update has run, so earlier progress events leave the text as
        // it is.
        if (valueQuantizer == null) {
            return;
        }

        // The quantized value is taken as whole seconds: 90 becomes 90000 ms.
        long time = TimeUnit.SECONDS.toMillis((int) valueQuantizer.fromProgress(progress));
        String text;
        if (secondsMinutes) {
            text = TimeUtils.convertMillisecondsToPeriodTimeString(time);
        } else {
            text = TimeUtils.convertMillisecondsToTimeString(time, truncateEmptyHours);
        }
        valueView.setText(text);
    }

    @Override
    public void update(@NonNull ValueQuantizer valueQuantizer, @NonNull Object value) {
        super.update(valueQuantizer, value);

        // value is an Object, so the int cast needs an Integer of seconds; any other boxed type
        // throws ClassCastException here.
        long time = TimeUnit.SECONDS.toMillis((int) value);
        String text;
        if (secondsMinutes) {
            text = TimeUtils.convertMillisecondsToPeriodTimeString(time);
        } else {
            text = TimeUtils.convertMillisecondsToTimeString(time, truncateEmptyHours);
        }
        valueView.setText(text);
    }

}
