package com.software.illusions.unlimited.filmit.fragment;

import java.util.ArrayList;

/**
 * Overlays picked from the merge screen's "add permanent overlay" row become project-wide
 * overlays (PermanentOverlaySelectListener); the timeline is then rebuilt.
 */
class PermanentOverlayPickListener extends OverlaysFragment.SelectListener {
    public final PermanentOverlayViewHolder holder;

    public PermanentOverlayPickListener(PermanentOverlayViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onOverlaysSelected(ArrayList<String> ids) {
        new PermanentOverlaySelectListener(holder).onOverlaysSelected(ids);
        holder.fragment.rebuildTimeline();
    }
}
