/*
 * The vertical line x = constant in Guava's LinearTransformation model. Because y is not a
 * function of x there, slope and transform throw IllegalStateException. The inverse is built
 * lazily from 0.0 and x, is given this object, and is cached in cachedInverse.
 */
package unnamed;

import com.google.common.math.LinearTransformation;

public final class VerticalLinearTransformation extends LinearTransformation {

    public final double x;

    public InterceptLinearTransformation cachedInverse;

    public VerticalLinearTransformation(double x, InterceptLinearTransformation inverse) {
        this.x = x;
        this.cachedInverse = inverse;
    }

    public VerticalLinearTransformation(double x) {
        this.x = x;
        this.cachedInverse = null;
    }

    @Override
    public boolean isHorizontal() {
        return false;
    }

    @Override
    public boolean isVertical() {
        return true;
    }

    @Override
    public double slope() {
        throw new IllegalStateException();
    }

    @Override
    public double transform(double x) {
        throw new IllegalStateException();
    }

    @Override
    public LinearTransformation inverse() {
        // The constructor that takes an inverse pre-fills this cache, which skips creation.
        InterceptLinearTransformation inverse = this.cachedInverse;
        if (inverse != null) {
            return inverse;
        }
        // Example: for x = 3.0, this builds InterceptLinearTransformation(0.0, 3.0, this) once,
        // and later calls return it.
        InterceptLinearTransformation created = new InterceptLinearTransformation(0.0d, this.x, this);
        this.cachedInverse = created;
        return created;
    }

    @Override
    public String toString() {
        // %g prints six significant digits, so x = 3.0 gives "x = 3.00000".
        return String.format("x = %g", Double.valueOf(this.x));
    }
}
