/*
 * Footer row of the ScenarioFragment list with two buttons. Add episode goes to a
 * MoreClickListener with code 13, add overlay goes to a HolderClickListener with code 3, and both
 * listeners receive this holder.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;

import unnamed.MoreClickListener;

public final class ScenarioFooterHolder extends RecyclerView.ViewHolder {

    public final ScenarioFragment fragment;
    public final View addEpisodeButton;
    public final View addOverlayButton;

    public ScenarioFooterHolder(ScenarioFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        // The layout must contain both button ids, because a missing one leaves null and
        // setOnClickListener then throws.
        this.addEpisodeButton = itemView.findViewById(R.id.add_episode_button);
        addEpisodeButton.setOnClickListener(new MoreClickListener(this, 13));
        this.addOverlayButton = itemView.findViewById(R.id.add_overlay_button);
        addOverlayButton.setOnClickListener(new HolderClickListener(this, 3));
    }
}
