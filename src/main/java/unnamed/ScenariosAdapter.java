/*
 * Derives its row count and types purely from the size of the Scenarios list, with no separate
 * item list: scenario rows come first at indices matching the list, and the add row is last.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.ScenarioViewHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenariosFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.model.overlay.Scenarios;

/**
 * Rows of the scenarios list: one per saved scenario (type 0), a hint when there is none (type 2)
 * and, last, the "add scenario" row (type 1), which opens an empty scenario for editing.
 */
public final class ScenariosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ScenariosFragment fragment;
    public final Scenarios scenarios;

    public ScenariosAdapter(ScenariosFragment fragment, Scenarios scenarios) {
        this.fragment = fragment;
        this.scenarios = scenarios;
    }

    @Override
    public int getItemCount() {
        int size = scenarios.getItems().size();
        // With no scenarios there are two rows, hint and add; with 3 scenarios there are 4, the
        // add row at position 3.
        return size == 0 ? 2 : size + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int size = scenarios.getItems().size();
        // The last position is checked first, so with an empty list position 0 is the hint and
        // position 1 the add row.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return size == 0 ? 2 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new ScenarioViewHolder(fragment, inflater.inflate(R.layout.vh_scenario, parent, false));
            case 1: {
                ItemViewHolder holder = new ItemViewHolder(inflater.inflate(R.layout.vh_add_scenario, parent, false));
                holder.itemView.findViewById(R.id.add_scenario_button).setOnClickListener(v -> {
                    // insertIndex is reset to -1 before an empty scenario is opened for editing.
                    fragment.insertIndex = -1;
                    ScenariosFragment.editScenario(fragment, null);
                });
                return holder;
            }
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.vh_empty_scenario, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ScenarioViewHolder) {
            ScenarioViewHolder scenarioHolder = (ScenarioViewHolder) holder;
            // Scenario rows start at position 0, so the position is also the scenario's index.
            Scenario scenario = scenarios.getItems().get(position);
            // Set first: the check box listener reads it while update() restores the state.
            scenarioHolder.scenario = scenario;
            scenarioHolder.scenarioItem.update(scenario);
        }
    }
}
