package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

/**
 * Ends the disappearance of an adjust value view. The view stays laid out and visible, because the
 * appearance animator only animates alpha and scale back; it is only left fully transparent.
 */
public final class AdjustValueHideListener extends AnimationUtils.SimpleAnimatorListener {

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The animator's target is the hidden view.
        if (animation instanceof ObjectAnimator && ((ObjectAnimator) animation).getTarget() instanceof View) {
            ((View) ((ObjectAnimator) animation).getTarget()).setAlpha(ViewUtils.INVISIBLE);
        }
    }
}
