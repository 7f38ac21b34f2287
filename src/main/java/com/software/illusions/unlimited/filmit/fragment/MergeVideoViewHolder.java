/*
 * Row view for one media file in the merge video list. The constructor looks up the row's views
 * and sets its click listeners. The whole row, the delete icon and the add icon each get a
 * MergeVideoItemClickListener with actions 0, 1 and 2. The edit icon gets a MoreClickListener.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;

import unnamed.MoreClickListener;

public final class MergeVideoViewHolder extends RecyclerView.ViewHolder {

    public final MergeVideoFragment fragment;

    /**
     * Changes as the row is rebound. The click listeners read it when tapped, not when they are
     * created.
     */
    public LibraryFragment.MediaFile mediaFile;
    /**
     * Starts empty and is mutable, so it can be changed per row after creation.
     */
    public String thumbnailName = "";

    public final TextView nameView;
    public final ImageView thumbnailView;
    public final TextView durationView;


    public MergeVideoViewHolder(MergeVideoFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        nameView = itemView.findViewById(R.id.oi_name);
        thumbnailView = itemView.findViewById(R.id.oi_overlay_thumbnail);
        durationView = itemView.findViewById(R.id.oi_duration);
        // The delete, edit and add views are kept only as locals; they need no further access
        // after their listeners are set.
        ImageView deleteView = itemView.findViewById(R.id.oi_delete);
        ImageView editView = itemView.findViewById(R.id.oi_edit);
        ImageView addView = itemView.findViewById(R.id.oi_add);

        // The action values 0, 1 and 2 match the switch in MergeVideoItemClickListener.onClick.
        itemView.setOnClickListener(new MergeVideoItemClickListener(this, 0));

        deleteView.setOnClickListener(new MergeVideoItemClickListener(this, 1));

        addView.setOnClickListener(new MergeVideoItemClickListener(this, 2));

        // The edit icon is not handled by MergeVideoItemClickListener, unlike the other three
        // targets.
        editView.setOnClickListener(new MoreClickListener(this, 8));
    }
}
