package unnamed;

import android.animation.TypeEvaluator;

/**
 * Interpolates an angle in radians between the previous and the new reading. Code 0 is the tilt
 * angle and code 1 the roll angle of the attention indicator; both move linearly, since the
 * readings come from asin and stay within -PI/2 to PI/2.
 */
public final class AngleEvaluator implements TypeEvaluator<Double> {

    public final int code;

    public AngleEvaluator(int code) {
        this.code = code;
    }

    @Override
    public final Double evaluate(float fraction, Double startValue, Double endValue) {
        return startValue + fraction * (endValue - startValue);
    }
}
