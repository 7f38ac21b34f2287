package com.software.illusions.unlimited.filmit.fragment;

import java.util.ArrayList;
import java.util.Iterator;

class ScenarioFragment$AddPermanentOverlayViewHolder$1 extends OverlaysFragment.SelectListener {
    public final ScenarioClickHolder holder;

    public ScenarioFragment$AddPermanentOverlayViewHolder$1(ScenarioClickHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onOverlaysSelected(ArrayList fileNames) {
        Iterator it = fileNames.iterator();
        while (it.hasNext()) {
            this.holder.fragment.scenario.addStep(-2, (String) it.next());
        }
        this.holder.fragment.rebuildItems();
    }
}
