/*
 * Closes a UiFragment. If any back stack entry carries its unique tag, the top entry is popped;
 * otherwise, if a fragment with that tag is attached, the passed fragment is removed in a new
 * transaction.
 */
package com.software.illusions.unlimited.filmit.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.software.illusions.unlimited.filmit.fragment.UiFragment;

public class FragmentManagerUtils {

    public static void finishFragment(UiFragment fragment, FragmentManager fm) {
        try {
            final String em = fragment.getUniqueTag();
            final int bsc = fm.getBackStackEntryCount();
            if (bsc > 0) {
                for (int key = 0; key < bsc; key++) {
                    if (em.equals(fm.getBackStackEntryAt(key).getName())) {
                        fm.popBackStack();
                        return;
                    }
                }
            }
            Fragment f = fm.findFragmentByTag(em);
            if (f != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        } catch (Throwable th) {
            // Failures are printed and otherwise ignored, so callers never see an exception.
            th.printStackTrace();
        }
    }
}
