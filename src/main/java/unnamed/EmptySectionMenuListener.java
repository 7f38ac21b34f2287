package unnamed;

import android.view.MenuItem;

import com.software.illusions.unlimited.filmit.fragment.EmptySectionHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenarioFragment;

/**
 * Context menu of an empty scenario section: 0 adds a prompt, 1 adds a duration (0 s: as long as
 * the section's longest overlay). The new row is then edited in place.
 */
public final class EmptySectionMenuListener implements MenuItem.OnMenuItemClickListener {
    public final EmptySectionHolder holder;
    public final int step;
    public final int action;

    public EmptySectionMenuListener(EmptySectionHolder holder, int step, int action) {
        this.holder = holder;
        this.step = step;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ScenarioFragment fragment = holder.fragment;
        if (action == 0) {
            fragment.scenario.addPrompt(step, "");
        } else {
            fragment.scenario.addDuration(step, "0");
        }
        fragment.rebuildItems();
        return true;
    }
}
