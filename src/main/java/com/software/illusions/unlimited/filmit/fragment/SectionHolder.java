/*
 * Holder for a scenario section row whose context menu is built from the step index in the item
 * view's tag and from the scenario's state. Index -2 marks a row that offers only add overlay.
 * Other indices also get remove, add episode when a following step exists, add or remove prompt,
 * and add or remove duration when the paid duration feature is on. Each entry's listener gets this
 * holder, the index and an action code.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import unnamed.DialogDismissListener;
import unnamed.SectionMenuListener;

public final class SectionHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    public final ScenarioFragment fragment;

    public SectionHolder(ScenarioFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnCreateContextMenuListener(this);
        itemView.setOnClickListener(new DialogDismissListener(7, this, itemView));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The tag must hold an Integer, because a null tag throws on unboxing.
        int stepIndex = (Integer) v.getTag();
        ScenarioFragment fragment = this.fragment;
        if (stepIndex != -2) {
            menu.add(ResourcesUtils.getString(R.string.remove))
                    .setOnMenuItemClickListener(new SectionMenuListener(this, stepIndex, 0));
            // Add episode is offered only when step stepIndex + 1 exists; for example, step 2
            // needs a step 3.
            if (fragment.scenario.hasStep(stepIndex + 1)) {
                menu.add(ResourcesUtils.getString(R.string.add_episode))
                        .setOnMenuItemClickListener(new SectionMenuListener(this, stepIndex, 1));
            }
        }
        // Add overlay appears on every row, including -2, and action type 1 makes
        // ScenarioMenuItemListener treat this holder as a SectionHolder.
        menu.add(ResourcesUtils.getString(R.string.add_overlay))
                .setOnMenuItemClickListener(new ScenarioMenuItemListener(this, stepIndex, 1));
        if (stepIndex != -2) {
            // Prompt and duration entries toggle: the add entry appears when the item is absent
            // and the remove entry when it is present, with codes 2/3 and 4/5.
            if (!fragment.scenario.hasPrompt(stepIndex)) {
                menu.add(ResourcesUtils.getString(R.string.add_prompt))
                        .setOnMenuItemClickListener(new SectionMenuListener(this, stepIndex, 2));
            } else {
                menu.add(ResourcesUtils.getString(R.string.remove_prompt))
                        .setOnMenuItemClickListener(new SectionMenuListener(this, stepIndex, 3));
            }
            if (fragment.isFeatureEnabled(PurchaseFragment.Feature.SCENARIO_DURATION)) {
                if (!fragment.scenario.hasDuration(stepIndex)) {
                    menu.add(ResourcesUtils.getString(R.string.add_duration))
                            .setOnMenuItemClickListener(new SectionMenuListener(this, stepIndex, 4));
                } else {
                    menu.add(ResourcesUtils.getString(R.string.remove_duration))
                            .setOnMenuItemClickListener(new SectionMenuListener(this, stepIndex, 5));
                }
            }
        }
    }
}
