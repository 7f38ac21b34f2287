/*
 * Turns the fragment's items list, pairs of a row type and an optional ScenarioStep, into
 * RecyclerView rows; the fragment owns and rebuilds that list, and this adapter only reads it.
 * Editable rows write straight into the shared Scenario as the user types, guarded by a binding
 * flag so that filling a recycled row does not count as an edit. Overlay rows remove their step
 * from the scenario and ask the fragment to rebuild its rows. The other row types are handled by
 * holder classes of the fragment package.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.EmptySectionHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenarioClickHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenarioFooterHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenarioFragment;
import com.software.illusions.unlimited.filmit.fragment.SectionHolder;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.model.overlay.ScenarioStep;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.OverlayItem;

/**
 * Rows of the scenario editor (ScenarioFragment.items): 0 the title, 1 "add permanent overlay",
 * 2 an overlay of a section, 3 the footer (add episode / add overlay), 4 a section header,
 * 5 the hint of an empty section, 6 a section's prompt, 7 a section's duration in seconds.
 * Section rows carry their step number as the view tag, which their context menus read.
 */
public final class ScenarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ScenarioFragment fragment;
    public final Scenario scenario;

    public ScenarioAdapter(ScenarioFragment fragment, Scenario scenario) {
        this.fragment = fragment;
        this.scenario = scenario;
    }

    /**
     * Title, prompt or duration row; its watcher writes the edited text back to the scenario.
     */
    public final class TextHolder extends RecyclerView.ViewHolder implements TextWatcher {
        public final EditText editText;
        public final int viewType;
        /**
         * Step of a prompt or duration row; stays null for the title row.
         */
        public ScenarioStep step;
        /**
         * True only while bind is putting text into the field.
         */
        public boolean binding;

        public TextHolder(View itemView, EditText editText, int viewType) {
            super(itemView);
            this.editText = editText;
            this.viewType = viewType;
            editText.addTextChangedListener(this);
            // The fragment keeps each field paired with its watcher.
            fragment.textWatchers.add(new Pair<>(editText, this));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText in bind fires this callback; without the flag, binding a recycled row would
            // write its text back into the scenario.
            if (binding) {
                return;
            }
            String text = s.toString();
            switch (viewType) {
                case 0:
                    scenario.setTitle(text);
                    // The action bar title follows the text on every keystroke.
                    fragment.setActionBarTitle(text);
                    break;
                case 6:
                    if (step != null) {
                        // A prompt is stored under the step number of its section.
                        scenario.addPrompt(step.getStep(), text);
                    }
                    break;
                default:
                    // Only a number is stored: playback parses it as seconds.
                    if (step != null) {
                        try {
                            // The parsed value is thrown away and the text itself is stored: "2.5"
                            // is stored as "2.5", while "" or "abc" throw and leave the scenario
                            // unchanged.
                            Float.parseFloat(text);
                            scenario.addDuration(step.getStep(), text);
                        } catch (NumberFormatException e) {
                            // keeps the last valid duration
                        }
                    }
                    break;
            }
        }

        public void bind(ScenarioStep step, String text) {
            this.step = step;
            binding = true;
            editText.setText(text);
            binding = false;
        }
    }

    /**
     * An overlay of a section; its more button takes it out of the scenario.
     */
    public final class OverlayStepHolder extends RecyclerView.ViewHolder {
        public final OverlayItem overlayItem;
        public ScenarioStep step;

        public OverlayStepHolder(View itemView) {
            super(itemView);
            overlayItem = itemView.findViewById(R.id.overlay_item);
            overlayItem.getMoreView().setOnClickListener(v -> {
                // A click before the holder is bound has no step and does nothing; otherwise the
                // step leaves the scenario and the fragment rebuilds its rows.
                if (step != null) {
                    scenario.getItems().remove(step);
                    fragment.rebuildItems();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return fragment.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is the first element of the item pair.
        return fragment.items.get(position).first;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Types 6 and 7 inflate different layouts but both find their field under prompt_edit; the
        // default branch serves type 7 and any other type.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.vh_scenario_title, parent, false);
                return new TextHolder(view, view.findViewById(R.id.title_edit), viewType);
            case 1:
                return new ScenarioClickHolder(fragment, inflater.inflate(R.layout.vh_add_permanent_overlay, parent, false));
            case 2:
                return new OverlayStepHolder(inflater.inflate(R.layout.vh_overlay, parent, false));
            case 3:
                return new ScenarioFooterHolder(fragment, inflater.inflate(R.layout.vh_add_episode_overlay, parent, false));
            case 4:
                return new SectionHolder(fragment, inflater.inflate(R.layout.vh_scenario_section, parent, false));
            case 5:
                return new EmptySectionHolder(fragment, inflater.inflate(R.layout.vh_empty_scenario_section, parent, false));
            case 6:
                view = inflater.inflate(R.layout.vh_prompt, parent, false);
                return new TextHolder(view, view.findViewById(R.id.prompt_edit), viewType);
            default:
                view = inflater.inflate(R.layout.vh_duration, parent, false);
                return new TextHolder(view, view.findViewById(R.id.prompt_edit), viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Pair<Integer, ScenarioStep> item = fragment.items.get(position);
        ScenarioStep step = item.second;
        // Row type 1 is not bound here.
        switch (item.first) {
            case 0:
                // A new scenario is titled with its id until the user names it.
                String title = scenario.getTitle();
                ((TextHolder) holder).bind(null, title == null || title.equals(scenario.getId()) ? "" : title);
                break;
            case 2: {
                OverlayStepHolder overlayHolder = (OverlayStepHolder) holder;
                overlayHolder.step = step;
                // The overlay is looked up by id among the session's overlays; when it is missing,
                // the item is not updated.
                Overlay overlay = FilmItApp.getSession().getOverlays().get(step.getOverlayId());
                if (overlay != null) {
                    overlayHolder.overlayItem.update(overlay);
                }
                // Scenario rows hide the item's visibility check.
                overlayHolder.overlayItem.getVisibilityCheckView().setVisibility(View.GONE);
                break;
            }
            case 4:
                ((TextView) holder.itemView).setText(step.getOverlayId());
                holder.itemView.setTag(step.getStep());
                break;
            case 5:
                holder.itemView.setTag(step.getStep());
                break;
            case 3:
                // Footer overlays go to the current episode, so there must be one.
                ViewUtils.visible(scenario.hasSections(), ((ScenarioFooterHolder) holder).addOverlayButton);
                break;
            case 6:
            case 7:
                ((TextHolder) holder).bind(step, step.getText());
                break;
        }
    }
}
