/*
 * Handles a click on a list row according to the holder kind chosen at construction. A media file
 * row posts MoveToGalleryTask code 0 on its fragment's main handler. The three overlay row kinds
 * instead open OverlaysFragment as a child fragment, with a pick listener that wraps the holder.
 * The holder must be of the class its code casts to.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.MoveToGalleryTask;

// Click handler whose action depends on the kind of view holder it was created for
public final class HolderClickListener implements View.OnClickListener {

    /**
     * Code 0 is a media file row, 1 a permanent overlay row and 2 a scenario row. Any other value
     * is treated as a scenario footer.
     */
    public final int type;
    public final RecyclerView.ViewHolder holder;

    // region Constructor
    public HolderClickListener(RecyclerView.ViewHolder holder, int type) {
        this.type = type;
        this.holder = holder;
    }
    // endregion

    @Override
    public final void onClick(View view) {
        switch(this.type) {
            case 0: {
                final MediaFileViewHolder holder = (MediaFileViewHolder) this.holder;
                holder.fragment.mainThreadHandler.post(new MoveToGalleryTask(holder, 0));
                break;
            }
            case 1: {
                final PermanentOverlayViewHolder viewHolder = (PermanentOverlayViewHolder) this.holder;
                final PermanentOverlayPickListener listener = new PermanentOverlayPickListener(viewHolder);
                final AnimationFragment fragment = OverlaysFragment.newInstance(listener).addRevealPoint();
                viewHolder.fragment.addChildFragment(fragment);
                break;
            }
            case 2: {
                final ScenarioClickHolder viewHolder = (ScenarioClickHolder) this.holder;
                final ScenarioFragment.PermanentOverlaysListener listener = new ScenarioFragment.PermanentOverlaysListener(viewHolder);
                final AnimationFragment fragment = OverlaysFragment.newInstance(listener).addRevealPoint();
                viewHolder.fragment.addChildFragment(fragment);
                break;
            }
            default: {
                final ScenarioFooterHolder viewHolder = (ScenarioFooterHolder) this.holder;
                final ScenarioFragment.FooterOverlaysListener listener = new ScenarioFragment.FooterOverlaysListener(viewHolder);
                // Only the footer reveals from a specific view, its add-overlay button. The other
                // codes call addRevealPoint with no view.
                final AnimationFragment fragment = OverlaysFragment.newInstance(listener).addRevealPoint(viewHolder.addOverlayButton);
                viewHolder.fragment.addChildFragment(fragment);
                break;
            }
        }
    }
}
