/*
 * Hides the metering view when its hide animation ends. The listener is then removed from the
 * view's animator, so later animations on that view do not call it again, and the optional
 * Listener gets onHide.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

/**
 * An adapter for metering hide animation
 */
public final class MeteringHideListener extends AnimationUtils.SimpleAnimatorListener {

    public final MeteringView view;
    public final MeteringView.Listener listener;

    public MeteringHideListener(MeteringView view, MeteringView.Listener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ViewUtils.gone(view);
        view.animate().setListener(null);
        if (listener != null) {
            listener.onHide();
        }
    }

}
