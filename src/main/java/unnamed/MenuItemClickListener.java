package unnamed;

import android.view.MenuItem;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.MediaFileViewHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenarioViewHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenariosFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Scenarios;

/**
 * Context-menu items. For a library row (MediaFileViewHolder): 0 makes a hidden file visible,
 * 1 removes the file. For a scenario row (ScenarioViewHolder): 0 and 3 move it down the list,
 * 1 and 2 move it up, 4 adds a new scenario after it, 5 removes it. An overlay row
 * (OverlaysAdapter.OverlayViewHolder) handles its own.
 */
public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final int action;
    public final Object holder;

    public MenuItemClickListener(MediaFileViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    public MenuItemClickListener(ScenarioViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    public MenuItemClickListener(OverlaysAdapter.OverlayViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (holder instanceof OverlaysAdapter.OverlayViewHolder) {
            ((OverlaysAdapter.OverlayViewHolder) holder).onMenuItemClick(action);
            return true;
        }
        if (holder instanceof MediaFileViewHolder) {
            MediaFileViewHolder fileHolder = (MediaFileViewHolder) holder;
            if (fileHolder.mediaFile == null) {
                return true;
            }
            if (action == 0) {
                fileHolder.fragment.mainHandler.post(new MoveToGalleryTask(fileHolder, 1));
            } else {
                ItemClickListener.deleteFile(fileHolder.fragment, fileHolder.mediaFile);
            }
            return true;
        }
        ScenarioViewHolder scenarioHolder = (ScenarioViewHolder) holder;
        ScenariosFragment fragment = scenarioHolder.fragment;
        Scenarios scenarios = fragment.getSession().getScenarios();
        switch (action) {
            case 0:
            case 3:
                // moveUp swaps with the following scenario, i.e. the row moves down the list
                scenarioHolder.moveUp();
                break;
            case 1:
            case 2:
                scenarioHolder.moveDown();
                break;
            case 4:
                fragment.insertIndex = scenarios.getItems().indexOf(scenarioHolder.scenario);
                ScenariosFragment.editScenario(fragment, null);
                break;
            default:
                scenarios.remove(scenarioHolder.scenario);
                fragment.adapter.notifyDataSetChanged();
                FilmItApp.saveScenarios();
                break;
        }
        return true;
    }
}
