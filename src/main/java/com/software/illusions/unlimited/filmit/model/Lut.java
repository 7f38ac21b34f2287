/*
 * Holds a color lookup table's name, URI and blend intensity, which starts at full strength; the
 * static values bound the intensity between 0 and 1 in steps of 0.1.
 */
package com.software.illusions.unlimited.filmit.model;

import lombok.Getter;
import lombok.Setter;

public class Lut {
    public static final String NAME = "LUT";

    public static float INTENSITY_MIN = 0f;
    public static float INTENSITY_MAX = 1.0f;
    public static float INTENSITY_STEP = 0.1f;

    @Getter @Setter
    protected float intensity = 1.0f;

    @Getter @Setter
    protected String name;

    @Getter @Setter
    protected String uri;
}
