package unnamed;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.fragment.InfoMessageAnimatorListener;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;

/**
 * Ends the info message slide-out: the message counts as hidden again, so the next one slides in.
 */
public final class InfoMessageAnimatorEndListener extends AnimationUtils.SimpleAnimatorListener {

    public final InfoMessageAnimatorListener listener;

    public InfoMessageAnimatorEndListener(InfoMessageAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.fragment.infoMessageHidden = true;
    }
}
