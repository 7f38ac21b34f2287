/*
 * Splits a float range into equal steps. A value becomes its rounded step index counted from
 * minValue, and an index becomes minValue plus that many steps, rounded through MathUtils.round
 * with precision.
 */
package com.software.illusions.unlimited.filmit.utils.quantizer;

import com.software.illusions.unlimited.filmit.utils.MathUtils;

import lombok.Setter;

public class ValueQuantizerFloat extends ValueQuantizer {

    public final float minValue;
    public final float maxValue;
    public final float step;
    @Setter
    public int precision;

    public ValueQuantizerFloat(float minValue, float maxValue, float step) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        // Precision is the length of the step's string form minus one. For example, step 0.1f
        // gives "0.1", length 3, so precision is 2. setPrecision can override it.
        this.precision = String.valueOf(step).length() - 1;
    }

    @Override
    public int toProgress(Object value) {
        // The Object must be a Float or the cast throws. For example, min 0, step 0.5 and value
        // 1.2 give round(2.4) = 2.
        return Math.round(((float) value - minValue) / step);
    }

    @Override
    public Object fromProgress(int progress) {
        float value = progress * step + minValue;
        return MathUtils.round(value, precision);
    }

    @Override
    public int getCount() {
        // The count is rounded to the nearest whole step, so (max - min) does not have to be an
        // exact multiple of step.
        return Math.round((maxValue - minValue) / step);
    }

    @Override
    public String getMinValueString() {
        return String.valueOf(minValue);
    }

    @Override
    public String getMaxValueString() {
        return String.valueOf(maxValue);
    }
}
