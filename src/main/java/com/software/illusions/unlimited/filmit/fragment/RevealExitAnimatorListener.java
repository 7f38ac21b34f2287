/*
 * Animator listener that ends a reveal exit animation. When the animation ends, it hides the
 * fragment's root view, removes all listeners from the stored animator and then tells the fragment
 * the exit reveal has finished.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.animation.Animator;
import android.view.View;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;

public final class RevealExitAnimatorListener extends AnimationUtils.SimpleAnimatorListener {

    public final AnimationFragment fragment;
    public final Animator animator;


    public RevealExitAnimatorListener(AnimationFragment fragment, Animator animator) {
        this.fragment = fragment;
        this.animator = animator;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        AnimationFragment fragment = this.fragment;
        // GONE removes the root from layout as well as hiding it.
        fragment.rootView.setVisibility(View.GONE);
        // Clears every listener on the animator, this one included, so it does not fire again if
        // the animator is reused.
        animator.removeAllListeners();
        fragment.onRevealExitAnimationFinished();
    }

}
