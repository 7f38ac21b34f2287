/*
 * Row holder for the add-permanent-overlay item in the merge timeline; its only behaviour is a
 * click listener built with code 1 and tied to MergeVideoFragment.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PermanentOverlayViewHolder extends RecyclerView.ViewHolder {
    public final MergeVideoFragment fragment;

    public PermanentOverlayViewHolder(MergeVideoFragment fragment, View view) {
        super(view);
        this.fragment = fragment;
        view.setOnClickListener(new HolderClickListener(this, 1));
    }
}
