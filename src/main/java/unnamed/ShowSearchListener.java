package unnamed;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

/**
 * Once the search field of the overlays screen has faded in, it takes the focus and the keyboard.
 */
public final class ShowSearchListener extends AnimationUtils.SimpleAnimatorListener {

    public final OverlaysFragment fragment;

    public ShowSearchListener(OverlaysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.searchEdit == null) {
            return;
        }
        fragment.searchEdit.getEditText().requestFocus();
        DeviceUtils.showKeyboardFor(fragment.searchEdit.getEditText());
    }
}
