/*
 * Finishes hiding the library search field when its fade-out ends: it closes the keyboard, drops
 * focus, empties the text and removes the field from the layout.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

/**
 * End of the search field's fade-out: the keyboard closes, the field is emptied and hidden.
 */
public final class SearchHiddenListener extends AnimatorListenerAdapter {
    public final LibraryFragment fragment;

    public SearchHiddenListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        LibraryFragment fragment = this.fragment;
        // Skips the cleanup if search was reopened before the fade ended, or if the fragment no
        // longer has a context.
        if (fragment.searching || fragment.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is closed through the window token of the search view.
            imm.hideSoftInputFromWindow(fragment.searchEdit.getWindowToken(), 0);
        }
        fragment.searchEdit.getEditText().clearFocus();
        fragment.searchEdit.getEditText().setText("");
        ViewUtils.gone(fragment.searchEdit);
    }
}
