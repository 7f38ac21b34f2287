/*
 * ScenarioFragment row holder whose whole item view forwards clicks to a HolderClickListener,
 * which carries this holder and action code 2.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScenarioClickHolder extends RecyclerView.ViewHolder {

    public final ScenarioFragment fragment;

    public ScenarioClickHolder(ScenarioFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnClickListener(new HolderClickListener(this, 2));
    }
}
