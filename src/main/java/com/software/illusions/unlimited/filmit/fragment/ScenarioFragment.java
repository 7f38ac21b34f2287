/*
 * Edits one scenario: a set of permanent overlays plus numbered episodes, each holding overlays
 * and optionally a prompt and a duration. The scenario is the session's editing item, or a new one
 * when there is none. rebuildItems flattens it into a list of (view type, step) pairs that
 * ScenarioAdapter displays; the adapter is attached only after the reveal animation ends. The
 * nested SelectListener subclasses receive overlay ids picked on the overlays screen, add them to
 * the scenario at the right step, and rebuild the list. onPause notifies the parent and validates
 * the scenario, and the options menu can delete an existing scenario from the session.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.model.overlay.ScenarioStep;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;

import unnamed.ScenarioAdapter;

public class ScenarioFragment extends ChildFragment {

    /**
     * Resolved once when the class loads; rebuildItems appends the episode number to it.
     */
    public static final String EPISODE_LABEL = ResourcesUtils.getString(R.string.episode);

    public Scenario scenario;

    public RecyclerView recyclerView;

    public ScenarioAdapter adapter;

    public Listener listener;

    /**
     * The adapter's data: each pair is a view type and the step shown by that row, built only by
     * rebuildItems.
     */
    public final ArrayList<Pair<Integer, ScenarioStep>> items = new ArrayList<>();

    /**
     * Each EditText with the watcher registered on it; onDestroy removes every watcher from its
     * EditText before clearing the list.
     */
    public final ArrayList<Pair<EditText, TextWatcher>> textWatchers = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fr_scenario;
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[]{R.layout.fr_overlays};
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.SCENARIO;
    }

    public static ScenarioFragment newInstance() {
        return new ScenarioFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement Listener or this cast throws on attach; with no
        // parent the listener is null, which onPause checks for.
        this.listener = (Listener) getParentFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_scenario) {
            DialogFragment.newInstance(ResourcesUtils.getString(R.string.remove_scenario),
                    ResourcesUtils.getString(R.string.remove_warning), ResourcesUtils.getString(R.string.remove), true, true)
                    .show(this, new DialogFragment.Listener() {
                        @Override
                        public final void onOk() {
                            // Removes the scenario from the session, clears the editing item and
                            // then closes the screen.
                            ScenarioFragment.this.getSession().getScenarios().remove(scenario);
                            ScenarioFragment.this.getSession().getScenarios().setEditingItem(null);
                            ScenarioFragment.this.finish();
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The delete entry appears only for a scenario that already exists; updateUi invalidates
        // the menu so this check runs again.
        if (scenario.exists()) {
            inflater.inflate(R.menu.scenario, menu);
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        for (Pair<EditText, TextWatcher> item : textWatchers) {
            item.first.removeTextChangedListener(item.second);
        }
        textWatchers.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The parent is told before the scenario is validated.
        if (listener != null) {
            listener.onScenarioEditingFinished();
        }
        scenario.validate();
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new Scenario made here is not added to the session by this method.
        scenario = getSession().getScenarios().getEditingItem();
        if (scenario == null) {
            scenario = new Scenario();
            setActionBarTitle(R.string.add_scenario);
        } else {
            setActionBarTitle(scenario.getTitle());
            // The footer adds overlays to the current episode: the last one.
            scenario.moveToLastStep();
        }

        recyclerView = view.findViewById(R.id.scenario_recycler_view);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add, move and remove animations each run 330 ms.
        itemAnimator.setAddDuration(300 + 30);
        itemAnimator.setMoveDuration(300 + 30);
        itemAnimator.setRemoveDuration(300 + 30);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created here but attached to the RecyclerView only in onRevealStartAnimationFinished.
        this.adapter = new ScenarioAdapter(this, scenario);

        setHasOptionsMenu(true);
    }

    @Override
    public void updateUi() {
        super.updateUi();
        if (hasActivity()) {
            getAttachedActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // The list is filled only here, after the reveal animation, by attaching the adapter and
        // rebuilding the items.
        recyclerView.setAdapter(adapter);
        rebuildItems();
    }

    // Each entry pairs an adapter view type with its scenario step; step -2 holds the permanent overlays
    public final void rebuildItems() {
        // Order: type 0, then permanent overlays (type 4 label, type 2 items), then type 1 with
        // step -2, then each episode, then type 3. For example, an existing two-episode scenario
        // with no permanent overlays, an empty first episode and one overlay in the second gives
        // 0, 1, 4 "Episode 1", 5, 4 "Episode 2", 2, 3.
        items.clear();

        items.add(new Pair<>(0, null));

        if (scenario.hasStep(-2)) {
            ScenarioStep permanentItem = new ScenarioStep(-2, ResourcesUtils.getString(R.string.permanent));
            items.add(new Pair<>(4, permanentItem));
        }

        for (ScenarioStep item : scenario.getItems()) {
            if (item.getStep() == -2) {
                items.add(new Pair<>(2, item));
            }
        }

        items.add(new Pair<>(1, new ScenarioStep(-2, null)));

        // Episode rows are built only for a scenario that already exists.
        if (scenario.exists()) {
            for (int i = 0; i < scenario.getSteps(); i++) {
                ScenarioStep step = new ScenarioStep(i, EPISODE_LABEL + " " + (i + 1));
                items.add(new Pair<>(4, step));
                // An empty episode gets a type 5 row, except the last episode.
                if (!scenario.hasStep(i) && i != scenario.getSteps() - 1) {
                    items.add(new Pair<>(5, step));
                }

                ScenarioStep prompt = null;
                ScenarioStep duration = null;
                // Overlays are added in scenario order, and the prompt and duration come after
                // them; if an episode holds several prompts or durations, only the last of each is
                // shown.
                for (ScenarioStep item : scenario.getItems()) {
                    if (item.getStep() == i) {
                        if (item.isPrompt()) {
                            prompt = item;
                        } else if (item.isDuration()) {
                            duration = item;
                        } else {
                            items.add(new Pair<>(2, item));
                        }
                    }
                }

                if (prompt != null) {
                    items.add(new Pair<>(6, prompt));
                }

                if (duration != null) {
                    items.add(new Pair<>(7, duration));
                }
            }
        }

        items.add(new Pair<>(3, null));

        // A full refresh, followed by updateUi so the options menu is recomputed.
        adapter.notifyDataSetChanged();
        updateUi();
    }

    /** Picked overlays become permanent: shown in every episode. */
    public static class PermanentOverlaysListener extends OverlaysFragment.SelectListener {
        public final ScenarioClickHolder holder;

        public PermanentOverlaysListener(ScenarioClickHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void onOverlaysSelected(ArrayList<String> ids) {
            for (String id : ids) {
                // Every picked id is added to the permanent step, then the list is rebuilt once.
                holder.fragment.scenario.addStep(Scenario.OVERLAY_PERMANENT, id);
            }
            holder.fragment.rebuildItems();
        }
    }

    /** The footer's picked overlays go to the current episode. */
    public static class FooterOverlaysListener extends OverlaysFragment.SelectListener {
        public final ScenarioFooterHolder holder;

        public FooterOverlaysListener(ScenarioFooterHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void onOverlaysSelected(ArrayList<String> ids) {
            for (String id : ids) {
                holder.fragment.scenario.addStep(id);
            }
            holder.fragment.rebuildItems();
            // Scrolls toward the end of the list so the newly added rows come into view.
            holder.fragment.recyclerView.smoothScrollToPosition(holder.fragment.adapter.getItemCount());
        }
    }

    /** Picked overlays go to the episode whose (empty) row was pressed. */
    public static class EmptySectionOverlaysListener extends OverlaysFragment.SelectListener {
        /**
         * The episode is fixed when the listener is made, so the ids go to that step even if the
         * list is rebuilt in between.
         */
        public final int step;
        public final EmptySectionHolder holder;

        public EmptySectionOverlaysListener(EmptySectionHolder holder, int step) {
            this.holder = holder;
            this.step = step;
        }

        @Override
        public final void onOverlaysSelected(ArrayList<String> ids) {
            for (String id : ids) {
                holder.fragment.scenario.addStep(step, id);
            }
            holder.fragment.rebuildItems();
        }
    }

    /** Picked overlays go to the episode whose header was pressed. */
    public static class SectionOverlaysListener extends OverlaysFragment.SelectListener {
        /**
         * The episode is fixed when the listener is made and used for every picked id.
         */
        public final int step;
        public final SectionHolder holder;

        public SectionOverlaysListener(SectionHolder holder, int step) {
            this.holder = holder;
            this.step = step;
        }

        @Override
        public final void onOverlaysSelected(ArrayList<String> ids) {
            for (String id : ids) {
                holder.fragment.scenario.addStep(step, id);
            }
            holder.fragment.rebuildItems();
        }
    }

    /**
     * Implemented by the parent fragment, which onPause notifies when editing ends.
     */
    public interface Listener {
        void onScenarioEditingFinished();
    }
}
