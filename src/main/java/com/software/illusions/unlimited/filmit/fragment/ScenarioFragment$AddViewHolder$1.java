package com.software.illusions.unlimited.filmit.fragment;

import java.util.ArrayList;
import java.util.Iterator;

class ScenarioFragment$AddViewHolder$1 extends OverlaysFragment.SelectListener {
    public final ScenarioFooterHolder holder;

    public ScenarioFragment$AddViewHolder$1(ScenarioFooterHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onOverlaysSelected(ArrayList fileNames) {
        Iterator it = fileNames.iterator();
        while (it.hasNext()) {
            this.holder.fragment.scenario.addStep((String) it.next());
        }
        this.holder.fragment.rebuildItems();
        this.holder.fragment.recyclerView.smoothScrollToPosition(this.holder.fragment.adapter.getItemCount());
    }
}
