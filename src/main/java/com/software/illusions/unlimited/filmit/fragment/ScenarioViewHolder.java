/*
 * Holds one scenario row. The ScenarioItem widget gets a click listener, a visibility-checkbox
 * listener and a context menu, all pointing back at this holder, while the bound scenario sits in
 * the public scenario field. The context menu offers moves that fit the scenario's position, plus
 * add and remove. moveUp and moveDown swap index values with a list neighbour, then call
 * onIndexChanged and redraw the whole adapter.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.model.overlay.Scenarios;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.widget.ScenarioItem;

import java.util.List;

import unnamed.CheckedChangeListener;
import unnamed.MenuItemClickListener;
import unnamed.MoreClickListener;

public final class ScenarioViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    public final ScenariosFragment fragment;
    public final ScenarioItem scenarioItem;
    /**
     * Must be set before the context menu opens or a move runs; both read it without a null check.
     */
    public Scenario scenario;

    public ScenarioViewHolder(ScenariosFragment fragment, View view) {
        super(view);

        this.fragment = fragment;
        this.scenarioItem = (ScenarioItem) view.findViewById(R.id.scenario_item);
        this.scenarioItem.setOnCreateContextMenuListener(this);
        this.scenarioItem.setOnClickListener(new MoreClickListener(this, 16));
        this.scenarioItem.getVisibilityCheckView().setOnCheckedChangeListener(new CheckedChangeListener(this, 2));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // With a single scenario no move entries appear. Otherwise index 0 gets only a move-down
        // entry, the last index only move-up, and any middle index both; each of the up to five
        // entries gets its own listener code.
        if (fragment.getSession().getScenarios().getSize() != 1) {
            if (scenario.getIndex() == 0) {
                String moveDownTxt = ResourcesUtils.getString(R.string.move_down);
                menu.add(moveDownTxt).setOnMenuItemClickListener(new MenuItemClickListener(this, 0));
            } else if (scenario.getIndex() == fragment.getSession().getScenarios().getItems().size() - 1) {
                String moveUpTxt = ResourcesUtils.getString(R.string.move_up);
                menu.add(moveUpTxt).setOnMenuItemClickListener(new MenuItemClickListener(this, 1));
            } else {
                String moveUpTxt = ResourcesUtils.getString(R.string.move_up);
                menu.add(moveUpTxt).setOnMenuItemClickListener(new MenuItemClickListener(this, 2));

                String moveDownTxt = ResourcesUtils.getString(R.string.move_down);
                menu.add(moveDownTxt).setOnMenuItemClickListener(new MenuItemClickListener(this, 3));
            }
        }

        String addScenarioText = ResourcesUtils.getString(R.string.add_scenario);
        menu.add(addScenarioText).setOnMenuItemClickListener(new MenuItemClickListener(this, 4));

        String removeTxt = ResourcesUtils.getString(R.string.remove);
        menu.add(removeTxt).setOnMenuItemClickListener(new MenuItemClickListener(this, 5));
    }

    public final void moveUp() {
        Scenario currentScenario = scenario;
        ScenariosFragment _fragment = fragment;
        Scenarios scenarios = _fragment.getSession().getScenarios();
        List<Scenario> scenarioList = scenarios.getItems();
        // Swaps index values with the element one list position later; e.g. with [A(index 0),
        // B(index 1)] and A bound, B becomes 0 and A becomes 1. The list order itself is not
        // changed here, and on the last element get(index + 1) throws IndexOutOfBoundsException.
        int index = scenarioList.indexOf(currentScenario);

        if (index != -1) {
            index++;
            // Swap the index values with the following scenario
            int neighbourIndex = scenarioList.get(index).getIndex();
            scenarioList.get(index).setIndex(currentScenario.getIndex());
            currentScenario.setIndex(neighbourIndex);
        }

        // Runs even when the scenario wasn't found (index -1), in which case nothing was swapped.
        scenarios.onIndexChanged();
        _fragment.adapter.notifyDataSetChanged();
    }

    public final void moveDown() {
        Scenario currentScenario = scenario;
        ScenariosFragment _fragment = fragment;
        Scenarios scenarios = _fragment.getSession().getScenarios();
        List<Scenario> scenarioList = scenarios.getItems();
        // Mirror of moveUp using the element one position earlier; at list position 0, get(-1)
        // throws IndexOutOfBoundsException.
        int index = scenarioList.indexOf(currentScenario);

        if (index != -1) {
            index--;
            // Swap the index values with the preceding scenario
            int neighbourIndex = scenarioList.get(index).getIndex();
            scenarioList.get(index).setIndex(currentScenario.getIndex());
            currentScenario.setIndex(neighbourIndex);
        }

        scenarios.onIndexChanged();
        _fragment.adapter.notifyDataSetChanged();
    }

}
