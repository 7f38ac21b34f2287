/*
 * View holder for an empty section row in a ScenarioFragment list. It wires a click listener and a
 * context menu, and the menu entries depend on the scenario's state at the section key stored in
 * the item view's tag. Each menu entry's listener keeps this holder, the key and an action code.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import unnamed.DialogDismissListener;
import unnamed.EmptySectionMenuListener;

public final class EmptySectionHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    public final ScenarioFragment fragment;

    public EmptySectionHolder(ScenarioFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnCreateContextMenuListener(this);
        itemView.setOnClickListener(new DialogDismissListener(5, this, itemView));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The tag must hold an Integer key, because a null tag throws NullPointerException on
        // unboxing.
        int key = ((Integer) v.getTag());
        menu.add(ResourcesUtils.getString(R.string.add_overlay))
                .setOnMenuItemClickListener(new ScenarioMenuItemListener(this, key, 0));
        ScenarioFragment fragment = this.fragment;
        if (!fragment.scenario.hasPrompt(key)) {
            menu.add(ResourcesUtils.getString(R.string.add_prompt))
                    .setOnMenuItemClickListener(new EmptySectionMenuListener(this, key, 0));
        }
        // The duration entry needs both the paid feature and no existing duration, while the
        // prompt entry above only needs no prompt.
        if (fragment.isFeatureEnabled(PurchaseFragment.Feature.SCENARIO_DURATION) && !fragment.scenario.hasDuration(key)) {
            menu.add(ResourcesUtils.getString(R.string.add_duration))
                    .setOnMenuItemClickListener(new EmptySectionMenuListener(this, key, 1));
        }
    }
}
