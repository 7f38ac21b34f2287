package unnamed;

import android.animation.ValueAnimator;

import com.software.illusions.unlimited.filmit.widget.AttentionIndicatorView;

/**
 * Applies an animated angle to the attention indicator and remembers it as the start of the next
 * animation. Code 0 drives the tilt angle, code 1 the roll angle.
 */
public final class AngleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final AttentionIndicatorView view;
    public final int code;

    public AngleUpdateListener(AttentionIndicatorView view, int code) {
        this.view = view;
        this.code = code;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        double angle = (Double) animation.getAnimatedValue();
        switch (code) {
            case 0:
                view.tiltAngle = angle;
                view.rotationDetector.setPreviousTiltAngle(angle);
                break;
            case 1:
                view.rollAngle = angle;
                view.rotationDetector.setPreviousAngle(angle);
                break;
        }
        view.postInvalidateOnAnimation();
    }
}
