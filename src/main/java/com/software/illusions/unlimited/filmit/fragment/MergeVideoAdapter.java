/*
 * RecyclerView adapter over MergeVideoFragment's timelineItems, a list of Pairs whose first
 * element is the view type and whose second is the payload. Type 0 rows hold a MediaFile and bind
 * into MergeVideoViewHolder with a Glide thumbnail. Type 1 rows hold a nested Pair of MediaFile
 * and Overlay and bind into OverlayItemViewHolder. Type 2 creates a PermanentOverlayViewHolder,
 * which onBindViewHolder leaves unbound. Stable ids are on, so getItemId must give every position
 * its own id.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.widget.OverlayItem;

import unnamed.Interpolator2;

public final class MergeVideoAdapter extends RecyclerView.Adapter {
    public final MergeVideoFragment fragment;

    public MergeVideoAdapter(MergeVideoFragment fragment) {
        super();
        this.fragment = fragment;
        setHasStableIds(true);
    }

    public int getItemCount() {
        return this.fragment.timelineItems.size();
    }

    public long getItemId(int position) {
        Pair pair = (Pair) fragment.timelineItems.get(position);
        // The id is built from the hashes of both Pair elements, plus the count of equal pairs
        // before this one, so equal pairs get distinct ids.
        int occurrence = 0;
        for (int i = 0; i < position; i++) {
            if (pair.equals(fragment.timelineItems.get(i))) {
                occurrence++;
            }
        }
        // For example, a hash of 7 with two equal pairs earlier in the list gives 7 + (2 << 32) =
        // 8589934599.
        return (long) pair.hashCode() + ((long) occurrence << 32);
    }

    public int getItemViewType(int position) {
        Pair pair = (Pair) fragment.timelineItems.get(position);
        // The cast unboxes Pair.first, so every first element must be an Integer.
        return (int) pair.first;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = this.getItemViewType(position);
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                return;
            }

            OverlayItemViewHolder overlayItemViewHolder = (OverlayItemViewHolder) holder;
            // For overlay rows the second element is itself a Pair of MediaFile and Overlay.
            Pair pair = (Pair) ((Pair) this.fragment.timelineItems.get(position)).second;
            overlayItemViewHolder.mediaFile = (LibraryFragment.MediaFile) pair.first;
            Overlay overlay = overlayItemViewHolder.overlay = (Overlay) pair.second;
            OverlayItem overlayItem = overlayItemViewHolder.overlayItem;
            overlayItem.update(overlay);
            // Overlay rows in the merge timeline hide the visibility check and the more button.
            overlayItem.update(false);
            overlayItem.setSelected(overlayItemViewHolder.overlay.isSelected());
            overlayItem.getVisibilityCheckView().setVisibility(View.GONE);
            overlayItem.getMoreView().setVisibility(View.GONE);
        } else {
            MergeVideoViewHolder mergeVideoViewHolder = (MergeVideoViewHolder) holder;
            LibraryFragment.MediaFile videoFile = (LibraryFragment.MediaFile) ((Pair) this.fragment.timelineItems.get(position)).second;
            String imageTitle = "";
            mergeVideoViewHolder.mediaFile = videoFile;
            String videoTitle = videoFile.getDisplayName();
            mergeVideoViewHolder.nameView.setText(videoTitle);

            // Glide loads only when thumbnailName differs from the file path and the fragment has
            // no pending changes. A differing path with pending changes clears the old image and
            // resets thumbnailName to empty. A matching path keeps the current thumbnail.
            if (mergeVideoViewHolder.thumbnailName.equals(videoFile.getPath()) || mergeVideoViewHolder.fragment.hasPendingChanges) {
                if (!mergeVideoViewHolder.thumbnailName.equals(videoFile.getPath())) {
                    Glide.with(mergeVideoViewHolder.itemView).clear(mergeVideoViewHolder.thumbnailView);
                    mergeVideoViewHolder.thumbnailName = "";
                }
            } else {
                mergeVideoViewHolder.thumbnailName = videoFile.getPath();
                // Memory and disk caching are both off, and thumbnail(0.3f) first shows a copy at
                // 30 percent size while the full image loads.
                Glide.with(mergeVideoViewHolder.itemView).load(videoFile.getPath())
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(0.3f)
                        .into(mergeVideoViewHolder.thumbnailView);
            }

            // Images keep the empty title, so only videos show a duration.
            imageTitle = videoFile.isVideo() ? videoFile.getDurationTxt() : imageTitle;
            mergeVideoViewHolder.durationView.setText(imageTitle);
            // Only the row whose file id matches the fragment's currentFile is marked selected.
            mergeVideoViewHolder.itemView.setSelected(videoFile.getId() == mergeVideoViewHolder.fragment.currentFile.getId());
            return;
        }
    }

    /**
     * Any viewType other than 1 or 2, including 0, inflates the merge item layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            if (viewType != 2) {
                return new MergeVideoViewHolder(this.fragment, Interpolator2.inflate(parent, R.layout.vh_merge_item, parent, false));
            } else {
                return new PermanentOverlayViewHolder(this.fragment, Interpolator2.inflate(parent, R.layout.vh_add_permanent_overlay, parent, false));
            }
        } else {
            return new OverlayItemViewHolder(this.fragment, Interpolator2.inflate(parent, R.layout.vh_overlay, parent, false));
        }
    }
}
