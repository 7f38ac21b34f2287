/*
 * When the info-message animation ends, recomputes the shared starting offset for the message. It
 * then schedules FragmentRunnable step 7 on the message handler after the message display
 * duration.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public final class InfoMessageAnimatorListener extends AnimationUtils.SimpleAnimatorListener {

    public final UiFragment fragment;

    public InfoMessageAnimatorListener(UiFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        UiFragment fragment = this.fragment;
        // The static field is shared by every fragment. The value is minus the view height plus
        // two margins, so a 120 px view with 16 px margins gives -152.
        UiFragment.INFO_MESSAGE_INITIAL_Y = -(fragment.infoMessageView.getHeight()
                + 2 * ResourcesUtils.getDimen(R.dimen.capture_ui_margin));
        fragment.infoMessageHandler.postDelayed(new FragmentRunnable(this, 7),
                                                UiFragment.INFO_MESSAGE_DURATION);
    }
}
