package com.software.illusions.unlimited.filmit.fragment;

import java.util.ArrayList;

/**
 * Overlays picked from the merge screen's "add permanent overlay" row become project-wide
 * overlays (PermanentOverlaySelectListener); the timeline is then rebuilt.
 */
class MergeVideoFragment$AddPermanentOverlayViewHolder$1 extends OverlaysFragment.SelectListener {
    public final PermanentOverlayViewHolder holder;

    public MergeVideoFragment$AddPermanentOverlayViewHolder$1(PermanentOverlayViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onOverlaysSelected(ArrayList<String> ids) {
        new PermanentOverlaySelectListener(holder).onOverlaysSelected(ids);
        holder.fragment.rebuildTimeline();
    }
}
