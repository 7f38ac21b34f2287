package unnamed;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.widget.SoftwareFlashView;

/**
 * Removes the software flash overlay from its parent once it has faded out.
 */
public final class FlashFadeListener extends AnimationUtils.SimpleAnimatorListener {

    public final SoftwareFlashView view;

    public FlashFadeListener(SoftwareFlashView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.parentGroup.removeView(view);
    }
}
