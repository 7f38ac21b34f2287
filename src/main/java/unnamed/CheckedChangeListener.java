package unnamed;

import android.widget.CompoundButton;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.ScenarioViewHolder;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;

/**
 * Action 2: the check box of a scenario row selects the scenario for playback (several may be
 * selected; they play one after another). Only a real change is stored.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final ScenarioViewHolder holder;

    public CheckedChangeListener(ScenarioViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Scenario scenario = holder.scenario;
        if (scenario == null || scenario.isSelected() == isChecked) {
            return;
        }
        scenario.setSelected(isChecked);
        FilmItApp.saveScenarios();
    }
}
