/*
 * Numeric helpers for normalized 0..1 coordinates and sensor smoothing: gcd, an exponential
 * low-pass filter, rotation about the normalized center, decimal rounding and inversion of a
 * normalized value.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.graphics.Matrix;
import android.graphics.PointF;

public class MathUtils {

    public static final float CENTER_POINT = 0.5f;

    public static final float GOLDEN_RATIO_BIG = 0.625f;
    public static final float GOLDEN_RATIO_LITTLE = 0.375f;

    public static final int UNKNOWN = -1;

    /**
     * Euclid's algorithm. For gcd(1920, 1080) the remainders are 840, 240, 120 and then 0, giving
     * 120; gcd(x, 0) returns x.
     */
    public static int gcd(int p, int q) {
        int temp;
        while (q != 0) {
            temp = p % q;
            p = q;
            q = temp;
        }
        return p;
    }

    /**
     * Moves each output element toward the input by the fraction alpha, in place. For example,
     * output 0, input 10 and alpha 0.2 gives 2. A null output returns the input array itself,
     * which seeds the filter; output must be at least as long as input.
     */
    public static float[] lowPass(float[] input, float[] output, float alpha) {
        if (output == null) return input;
        for (int i=0; i < input.length; i++) {
            output[i] = output[i] + (alpha * (input[i] - output[i]));
        }
        return output;
    }

    /**
     * Rotates by the given degrees around (0.5, 0.5), so the point is expected in normalized
     * coordinates; the passed PointF itself is changed and returned.
     */
    public static PointF rotatePoint(PointF point, float rotation) {
        float[] coords = new float[2];
        coords[0] = point.x;
        coords[1] = point.y;

        Matrix rotationMatrix = new Matrix();
        rotationMatrix.setRotate(rotation, CENTER_POINT, CENTER_POINT);
        rotationMatrix.mapPoints(coords);
        point.set(coords[0], coords[1]);

        return point;
    }

    /**
     * round(3.14159f, 2): scale is 100, Math.round(314.159) is 314, and 314 / 100 gives 3.14.
     */
    public static float round(float value, int precision) {
        int scale = (int) Math.pow(10, precision);
        return (float) Math.round(value * scale) / scale;
    }

    public static float invertNormalized(float value) {
        return 1 - value;
    }
}
