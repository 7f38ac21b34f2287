package unnamed;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;

/**
 * Puts the new icon on the background image as the grow-in of an {@link AnimatedButton} starts.
 */
public final class AnimatedButtonShowListener extends AnimationUtils.SimpleAnimatorListener {

    public final AnimatedButton button;

    public AnimatedButtonShowListener(AnimatedButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The background grows in with the requested icon while the foreground shrinks away.
        button.backgroundIcon.setImageResource(button.imageResId);
        button.checkDrawableSize(button.backgroundIcon, button.imageResId);
    }
}
