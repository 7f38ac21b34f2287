/*
 * Shows the session's scenario list and runs the edit cycle for one scenario at a time.
 * editScenario puts a scenario (validated, or a new empty one) into the session as the editing
 * item and opens a child editor. When the editor reports back, onScenarioEditingFinished takes
 * that item out, drops it if it has no steps or otherwise adds it to the list, then refreshes the
 * list, tells the parent and saves. The list is also validated and saved on pause, and the parent
 * is told once more on detach.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.model.overlay.Scenarios;
import com.software.illusions.unlimited.filmit.utils.RequestCode;

import unnamed.ScenariosAdapter;

public class ScenariosFragment extends ChildFragment implements ScenarioFragment.Listener {

    public Listener listener;

    /**
     * Position after which the next finished new scenario is inserted; -1 means append. Because
     * the add pre-increments, a value of 2 puts the scenario at index 3. The field is reset to -1
     * after one use.
     */
    public int insertIndex = -1;

    public RecyclerView recyclerView;

    public ScenariosAdapter adapter;

    public interface Listener {

        void onScenarioEditingFinished();

    }

    /**
     * Static so that callers holding the fragment can start an edit. The editing item must be set
     * before the child editor opens, because the finish handler reads it back from the session.
     */
    public static void editScenario(ScenariosFragment fragment, Scenario scenario) {
        if (scenario != null) {
            scenario.validate();
        } else {
            scenario = new Scenario();
        }
        fragment.getSession().getScenarios().setEditingItem(scenario);
        fragment.addChildFragment(ScenarioFragment.newInstance().addRevealPoint());
    }

    public static ScenariosFragment newInstance() {
        ScenariosFragment fragment = new ScenariosFragment();
        return fragment;
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[] { R.layout.fr_scenario };
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.SCENARIOS;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement Listener, or this cast throws ClassCastException.
        // With no parent, the later listener calls fail on null.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onDetach() {
        // The parent is told before the listener is cleared. The toast shows only when the session
        // has a scenario.
        listener.onScenarioEditingFinished();
        if (getSession().getScenarios().hasScenario()) {
            Toast.makeText(getContext(), R.string.scenario_prepared, Toast.LENGTH_SHORT).show();
        }
        listener = null;
        super.onDetach();
    }

    /**
     * Saving here keeps the list stored whenever the fragment leaves the foreground, in addition
     * to the save after each edit.
     */
    @Override
    public void onPause() {
        /* Validate the scenarios collection */
        getSession().getScenarios().validate();
        /* Persist the scenarios collection */
        FilmItApp.saveScenarios();
        super.onPause();
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // The adapter built in onViewCreated is attached only here, so the list stays empty until
        // the reveal animation has finished.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScenarioEditingFinished() {
        Scenarios scenarios = getSession().getScenarios();
        Scenario scenario = scenarios.getEditingItem();
        // The item is cleared before any branch runs, so a later finish call with no new edit
        // finds null and only refreshes.
        scenarios.setEditingItem(null);
        if (scenario != null) {
            if (!scenario.hasSteps()) {
                /* Remove a scenario without steps. */
                scenarios.remove(scenario);
            } else {
                // A scenario already in the list was edited in place, so it is not added a second
                // time.
                if (!scenarios.getItems().contains(scenario)) {
                    if (!scenarios.hasScenario() &&
                            scenarios.getSize() == 0) {
                        /* Mark a first new scenario as a default one */
                        scenario.setSelected(true);
                    }
                    if (insertIndex == -1) {
                        scenarios.add(scenario);
                    } else {
                        scenarios.add(scenario, ++insertIndex);
                        insertIndex = -1;
                    }
                }
            }
        }
        /* Update the UI */
        updateUi();
        /* Inform the owner */
        listener.onScenarioEditingFinished();
        adapter.notifyDataSetChanged();
        FilmItApp.saveScenarios();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.scenarios);
        recyclerView = view.findViewById(R.id.scenarios_recycler_view);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(330);
        itemAnimator.setMoveDuration(330);
        itemAnimator.setRemoveDuration(330);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        /* Create an adapter */
        adapter = new ScenariosAdapter(this, getSession().getScenarios());
    }

    @Override
    public void updateUi() {
        super.updateUi();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_scenarios;
    }
}
