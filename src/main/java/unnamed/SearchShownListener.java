/*
 * Completes showing the library search field after its fade-in by focusing its edit text and
 * asking for the keyboard.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;

/**
 * End of the search field's fade-in: the field takes the focus and the keyboard opens.
 */
public final class SearchShownListener extends AnimatorListenerAdapter {
    public final LibraryFragment fragment;

    public SearchShownListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        LibraryFragment fragment = this.fragment;
        // Does nothing if search was closed again during the fade or the fragment has no context.
        if (!fragment.searching || fragment.getContext() == null) {
            return;
        }
        // Focus comes first, because showSoftInput acts on the view that holds focus.
        fragment.searchEdit.getEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(fragment.searchEdit.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
