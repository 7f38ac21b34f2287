/*
 * Row holder for one hidden gallery item. It finds the OverlayItem view and hides its visibility
 * check. It routes row clicks, the more button, and a two-entry context menu (make visible,
 * remove) to listeners that receive this holder and an action code: 0 or 1.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.OverlayItem;

import unnamed.HiddenGalleryClickListener;
import unnamed.HiddenGalleryMenuListener;

public final class HiddenGalleryHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    public final HiddenGalleryFragment fragment;
    public final OverlayItem overlayItem;
    /**
     * The adapter sets this on each bind, and it is null until the first bind.
     */
    public HiddenGalleryFragment.MediaFile mediaFile;

    public HiddenGalleryHolder(HiddenGalleryFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.overlayItem = itemView.findViewById(R.id.overlay_item);
        ViewUtils.visible(false, overlayItem.getVisibilityCheckView());
        itemView.setOnCreateContextMenuListener(this);
        // The overlay is made non-clickable so that taps reach the row's own click listener
        // (action 0) instead of being handled by the overlay itself.
        overlayItem.setClickable(false);
        itemView.setOnClickListener(new HiddenGalleryClickListener(this, 0));
        overlayItem.getMoreView().setOnClickListener(new HiddenGalleryClickListener(this, 1));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(ResourcesUtils.getString(R.string.make_visible))
                .setOnMenuItemClickListener(new HiddenGalleryMenuListener(this, 0));
        menu.add(ResourcesUtils.getString(R.string.remove))
                .setOnMenuItemClickListener(new HiddenGalleryMenuListener(this, 1));
    }
}
