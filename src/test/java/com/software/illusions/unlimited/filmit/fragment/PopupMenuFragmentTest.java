/*
 * Tests the popup menu's callbacks. A popup of three values is shown over the camera preview as a
 * child of the main fragment, with a Calls listener. Calls appends each callback to a log in
 * order, so one string comparison checks both what was reported and in which order. A row click
 * should log the row and then the close. A click on the popup's root view should log only the
 * close.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static com.software.illusions.unlimited.filmit.fragment.UiSteps.*;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuFragmentTest {

    /** What the popup reports, in order. */
    static class Calls extends PopupMenuFragment.Listener {
        /**
         * Each pick adds "position:value " with a trailing space, and a close adds "closed". So a
         * pick of row 1 followed by a close reads "1:AE closed".
         */
        final StringBuilder log = new StringBuilder();

        @Override
        public void onPopupMenuItemSelected(int position, String value) {
            log.append(position).append(':').append(value).append(' ');
        }

        @Override
        public void onPopupClosed() {
            log.append("closed");
        }
    }

    static PopupMenuFragment showOverPreview(VideoProductionFragment main, Calls calls) {
        ArrayList<String> modes = new ArrayList<>(Arrays.asList("AF", "AE", "AF + AE + WB"));
        // The reveal point 100,100 gives the popup's reveal animation a start point.
        PopupMenuFragment popup = (PopupMenuFragment) PopupMenuFragment.newInstance(modes, main.cameraPreview, calls).addRevealPoint(100, 100);
        main.addChildFragment(popup);
        shown(main, PopupMenuFragment.class);
        // The rows are laid out asynchronously, so clicks are safe only once all three are
        // children of the list.
        assertTrue(advanceUntil(() -> popup.valuesRecyclerView.getChildCount() == 3));
        return popup;
    }

    /** A row click returns that row's position and value, then the popup closes; a tap beside the list returns none. */
    @Test
    public void popupReturnsThePickedItem() {
        VideoProductionFragment main = start();
        Calls picked = new Calls();
        RecyclerView list = showOverPreview(main, picked).valuesRecyclerView;
        // Child 1 is the second value, AE.
        list.getChildAt(1).performClick();
        assertTrue(advanceUntil(() -> child(main, PopupMenuFragment.class) == null));
        assertEquals("1:AE closed", picked.log.toString());

        Calls dismissed = new Calls();
        PopupMenuFragment popup = showOverPreview(main, dismissed);
        // The root view's click is a tap outside the rows. It closes the popup without a
        // selection.
        popup.getView().performClick();
        assertTrue(advanceUntil(() -> child(main, PopupMenuFragment.class) == null));
        assertEquals("closed", dismissed.log.toString());
    }
}
