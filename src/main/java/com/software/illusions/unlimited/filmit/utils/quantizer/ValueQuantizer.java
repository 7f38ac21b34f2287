/*
 * Abstract two-way mapping between a typed value, passed as Object, and an integer progress
 * position in [0; getCount()], with display strings for both ends of the range.
 */
package com.software.illusions.unlimited.filmit.utils.quantizer;

public abstract class ValueQuantizer {

    public abstract int toProgress(Object value);

    /**
     * @param progress Value in [0; getCount()]
     */
    public abstract Object fromProgress(int progress);

    public abstract int getCount();

    public abstract String getMinValueString();

    public abstract String getMaxValueString();
}
