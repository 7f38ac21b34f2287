/*
 * Row view for one overlay in the merge video list, keeping its fragment, its OverlayItem view,
 * and the media file and overlay it is bound to, with the item's clicks passed to a
 * MoreClickListener.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.widget.OverlayItem;

import unnamed.MoreClickListener;

public final class OverlayItemViewHolder extends RecyclerView.ViewHolder {

    public final MergeVideoFragment fragment;
    public final OverlayItem overlayItem;

    /**
     * Both are assigned after construction, so they are null until the row is first bound.
     */
    public LibraryFragment.MediaFile mediaFile;
    public Overlay overlay;


    public OverlayItemViewHolder(MergeVideoFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        overlayItem = itemView.findViewById(R.id.overlay_item);

        // The listener gets the holder rather than the current overlay, so it sees whatever
        // mediaFile and overlay are bound when tapped.
        overlayItem.setOnClickListener(new MoreClickListener(this, 9));
    }

}
