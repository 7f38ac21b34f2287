/*
 * Splits an int range into steps of size step. Progress is the step index counted from minValue,
 * and it converts back as minValue + progress * step, boxed as an Integer.
 */
package com.software.illusions.unlimited.filmit.utils.quantizer;

public class ValueQuantizerInteger extends ValueQuantizer {

    public final int minValue;
    public final int maxValue;
    public final int step;

    public ValueQuantizerInteger(int minValue, int maxValue, int step) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }

    @Override
    public int toProgress(Object value) {
        // Integer division truncates toward zero, so a value between two steps maps to the lower
        // index. For example, min 0, step 5 and value 7 give 1. The Object must be an Integer or
        // the cast throws.
        return ((int) value - minValue) / step;
    }

    @Override
    public Object fromProgress(int progress) {
        return progress * step + minValue;
    }

    @Override
    public int getCount() {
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
