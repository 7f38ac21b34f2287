package unnamed;

import android.animation.Animator;
import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.AnimationFragment;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;

/**
 * Ends the reveal enter animation: the animator drops its listeners, then the fragment is told,
 * posted on the view like the failure path of startRevealEnterAnimation.
 */
public final class RevealEnterAnimatorListener extends AnimationUtils.SimpleAnimatorListener {

    public final AnimationFragment fragment;
    public final Animator animator;
    public final View view;

    public RevealEnterAnimatorListener(AnimationFragment fragment, Animator animator, View view) {
        this.fragment = fragment;
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator.removeAllListeners();
        view.post(fragment::onRevealStartAnimationFinished);
    }
}
