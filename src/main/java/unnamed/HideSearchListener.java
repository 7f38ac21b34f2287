package unnamed;

import android.animation.Animator;

import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

/**
 * Once the search field of the overlays screen has faded out, it is cleared and removed from the
 * layout, and the keyboard is hidden.
 */
public final class HideSearchListener extends AnimationUtils.SimpleAnimatorListener {

    public final OverlaysFragment fragment;

    public HideSearchListener(OverlaysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.searchEdit == null) {
            return;
        }
        DeviceUtils.hideKeyboardFrom(fragment.searchEdit.getEditText());
        fragment.searchEdit.getEditText().removeTextChangedListener(fragment.textWatcher);
        fragment.searchEdit.setText("");
        fragment.searchEdit.getEditText().addTextChangedListener(fragment.textWatcher);
        ViewUtils.gone(fragment.searchEdit);
        fragment.searchButton.setSelected(false);
    }
}
