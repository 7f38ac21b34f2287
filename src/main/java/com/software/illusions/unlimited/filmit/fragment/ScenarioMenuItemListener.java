/*
 * Handles the add-overlay context-menu entry for scenario rows. It opens an OverlaysFragment as a
 * child of the holder's fragment, with a listener that holds the holder and the position to
 * update. The action type decides which holder class and which listener type are used.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

public final class ScenarioMenuItemListener implements MenuItem.OnMenuItemClickListener {

    public final int actionType;
    public final RecyclerView.ViewHolder holder;
    public final int position;

    public ScenarioMenuItemListener(RecyclerView.ViewHolder holder, int position, int actionType) {
        this.actionType = actionType;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AnimationFragment addOverlay;
        switch (actionType) {
            // Type 0 requires an EmptySectionHolder, and EmptySectionHolder is the holder that
            // passes 0.
            case 0: {
                EmptySectionHolder sectionHolder = (EmptySectionHolder) holder;
                addOverlay = OverlaysFragment.newInstance(new ScenarioFragment.EmptySectionOverlaysListener(sectionHolder,
                        position)).addRevealPoint();
                sectionHolder.fragment.addChildFragment(addOverlay);
                return true;
            }
            // Any other type, such as the 1 passed by SectionHolder, is cast to SectionHolder, and
            // a mismatched holder throws ClassCastException.
            default: {
                SectionHolder sectionHolder = (SectionHolder) holder;
                addOverlay = OverlaysFragment.newInstance(new ScenarioFragment.SectionOverlaysListener(sectionHolder,
                        position)).addRevealPoint();
                sectionHolder.fragment.addChildFragment(addOverlay);
                return true;
            }
        }
    }
}
