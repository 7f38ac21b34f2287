package unnamed;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;

/**
 * Ends an icon swap of an {@link AnimatedButton}: the foreground takes the new icon at full size
 * and the background is hidden again.
 */
public final class AnimatedButtonHideListener extends AnimationUtils.SimpleAnimatorListener {

    public final AnimatedButton button;

    public AnimatedButtonHideListener(AnimatedButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        AnimatedButton button = this.button;
        button.foregroundIcon.setImageResource(button.imageResId);
        button.checkDrawableSize(button.foregroundIcon, button.imageResId);
        button.foregroundIcon.setAlpha(ViewUtils.VISIBLE);
        button.foregroundIcon.setScaleX(ViewUtils.VISIBLE);
        button.foregroundIcon.setScaleY(ViewUtils.VISIBLE);
        button.backgroundIcon.setAlpha(ViewUtils.INVISIBLE);
        // The shown icon is now the active one, so setting it again does not animate.
        button.activeResId = button.imageResId;
    }
}
