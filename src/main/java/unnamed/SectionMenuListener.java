package unnamed;

import android.view.MenuItem;

import com.software.illusions.unlimited.filmit.fragment.ScenarioFragment;
import com.software.illusions.unlimited.filmit.fragment.SectionHolder;

/**
 * Context menu of a scenario section (episode): 0 removes it, 1 inserts an empty episode after
 * it, 2 adds a prompt, 3 removes the prompt, 4 adds a duration (0 s: as long as the longest
 * overlay), 5 removes the duration.
 */
public final class SectionMenuListener implements MenuItem.OnMenuItemClickListener {
    public final SectionHolder holder;
    public final int step;
    public final int action;

    public SectionMenuListener(SectionHolder holder, int step, int action) {
        this.holder = holder;
        this.step = step;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ScenarioFragment fragment = holder.fragment;
        switch (action) {
            case 0:
                fragment.scenario.removeStep(step);
                break;
            case 1:
                fragment.scenario.addStep(step);
                break;
            case 2:
                fragment.scenario.addPrompt(step, "");
                break;
            case 3:
                fragment.scenario.removePrompt(step);
                break;
            case 4:
                fragment.scenario.addDuration(step, "0");
                break;
            default:
                fragment.scenario.removeDuration(step);
                break;
        }
        fragment.rebuildItems();
        return true;
    }
}
