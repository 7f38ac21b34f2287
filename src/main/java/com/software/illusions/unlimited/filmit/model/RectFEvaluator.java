/*
 * Animator evaluator that builds an intermediate RectF edge by edge, passing each edge's end
 * value, start value, the fraction and the start value again to Interpolator2.interpolate.
 */
package com.software.illusions.unlimited.filmit.model;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

import unnamed.Interpolator2;

public class RectFEvaluator implements TypeEvaluator<RectF> {
    /**
     * This one RectF is overwritten and returned on every call, so a caller that keeps a result
     * sees it change on the next frame.
     */
    public final RectF rect = new RectF();

    @Override
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        float left = Interpolator2.interpolate(endValue.left, startValue.left, fraction, startValue.left);
        float top = Interpolator2.interpolate(endValue.top, startValue.top, fraction, startValue.top);
        float right = Interpolator2.interpolate(endValue.right, startValue.right, fraction, startValue.right);
        float bottom = Interpolator2.interpolate(endValue.bottom, startValue.bottom, fraction, startValue.bottom);
        rect.set(left, top, right, bottom);
        return rect;
    }
}
