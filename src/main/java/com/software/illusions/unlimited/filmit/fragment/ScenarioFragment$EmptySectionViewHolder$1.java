package com.software.illusions.unlimited.filmit.fragment;

import java.util.ArrayList;
import java.util.Iterator;

class ScenarioFragment$EmptySectionViewHolder$1 extends OverlaysFragment.SelectListener {
    public final int step;
    public final EmptySectionHolder holder;

    public ScenarioFragment$EmptySectionViewHolder$1(EmptySectionHolder holder, int i) {
        this.holder = holder;
        this.step = i;
    }

    @Override
    public final void onOverlaysSelected(ArrayList fileNames) {
        Iterator it = fileNames.iterator();
        while (it.hasNext()) {
            this.holder.fragment.scenario.addStep(this.step, (String) it.next());
        }
        this.holder.fragment.rebuildItems();
    }
}
