/*
 * Edits a leaderboard overlay on top of the text overlay screen, adding a row limit, page
 * selection and sort order. onAttach sets the type and calls fromTable on the overlay. Every
 * leaderboard edit ends in onLeaderboardEditFinished, which calls toTable, runs a background
 * LeaderboardOverlayTask, refreshes the widgets and starts the overlay's open camera transition.
 * Updating and saving the text overlay both run that task and differ only in the integer passed to
 * it. The row limit, page and sort widgets are optional in the layout and are null-checked.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayLeaderboard;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

public class AddLeaderboardOverlayFragment extends AddTextOverlayFragment implements EditLeaderboardOverlayFragment.Listener {
    public static final int NO_SELECTION = 0;
    public static final int NO_SELECTION2 = NO_SELECTION;

    public SettingBarTextItem rowsLimitItem;
    public SettingBooleanItem sortAscendingItem;
    public SettingBarTextItem pageItem;

    public static AddLeaderboardOverlayFragment newInstance() {
        return new AddLeaderboardOverlayFragment();
    }

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayLeaderboard();
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[]{
                R.layout.fr_dialog,
                R.layout.fr_select_value,
                R.layout.fr_color_picker_dialog,
                R.layout.fr_edit_leaderboard_overlay};
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_LEADERBOARD_OVERLAY;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_leaderboard_overlay;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The type is set after super.onAttach, and fromTable is then called on the overlay, which
        // must already exist at this point.
        overlay.setType(Overlay.Type.LEADERBOARD.ordinal());
        ((OverlayLeaderboard) overlay).fromTable();
    }

    @Override
    public void onPickContentClick() {
        pickContent("leaderboard/*");
    }

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        // Row limit and page changes are stored and then pushed through onLeaderboardEditFinished.
        // Afterwards every id, these two included, is also passed to the text overlay handler.
        switch (item.getId()) {
            case R.id.rows_limit_item: {
                ((OverlayLeaderboard) overlay).setRowsLimit((int) value);
                onLeaderboardEditFinished();
            }
            break;
            case R.id.page_item: {
                ((OverlayLeaderboard) overlay).setPage((int) value);
                onLeaderboardEditFinished();
            }
            break;
        }
        super.onValueChanged(item, value);
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        // Only this method handles the sort switch. Any other id, or a layout without the switch,
        // goes to the parent.
        if (sortAscendingItem != null && id == sortAscendingItem.getId()) {
            ((OverlayLeaderboard) overlay).setSortAscending(value);
            onLeaderboardEditFinished();
        } else {
            super.onBooleanSettingUpdated(id, value);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rowsLimitItem = view.findViewById(R.id.rows_limit_item);
        if (rowsLimitItem != null) {
            rowsLimitItem.setListener(this);
            // The row limit range of 0 to 99 is set only here, before super.onViewCreated;
            // updateUi does not refresh it.
            rowsLimitItem.update(new ValueQuantizerInteger(0, 99, 1), ((OverlayLeaderboard) overlay).getRowsLimit());
        }
        pageItem = view.findViewById(R.id.page_item);
        if (pageItem != null) {
            pageItem.setListener(this);
        }
        sortAscendingItem = view.findViewById(R.id.sort_ascending_item);
        if (sortAscendingItem != null) {
            sortAscendingItem.setListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void updateTextOverlay() {
        FilmItApp.runAsync(new LeaderboardOverlayTask(this, 1));
    }

    @Override
    public void saveTextOverlay() {
        FilmItApp.runAsync(new LeaderboardOverlayTask(this, 0));
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        if (rowsLimitItem != null) {
            ViewUtils.visible(visible, rowsLimitItem);
        }
        if (pageItem != null) {
            // The page bar shows only with a positive row limit and more than one page. A limit of
            // 10 with 3 pages shows it, while a limit of 0 hides it whatever the page count.
            ViewUtils.visible(visible && ((OverlayLeaderboard) overlay).getRowsLimit() > 0 && ((OverlayLeaderboard) overlay).getPages() > 1, pageItem);
        }
        if (sortAscendingItem != null) {
            ViewUtils.visible(visible, sortAscendingItem);
        }
        super.setOverlaySettingsVisibility(visible);
    }

    @Override
    public void updateUi() {
        if (sortAscendingItem != null) {
            sortAscendingItem.setSwitchState(((OverlayLeaderboard) overlay).isSortAscending());
        }
        if (pageItem != null) {
            // The page bar spans 1 to getPages(), so with 3 pages the choices are 1, 2 and 3.
            // Leaderboard widgets are set before the parent refresh runs.
            pageItem.update(new ValueQuantizerInteger(1, ((OverlayLeaderboard) overlay).getPages(), 1), ((OverlayLeaderboard) overlay).getPage());
        }
        super.updateUi();
    }

    @Override
    public void onLeaderboardEditFinished() {
        ((OverlayLeaderboard) overlay).toTable();
        updateTextOverlay();
        updateUi();
        ((OverlayLeaderboard) overlay).startOpenCameraTransition();
    }
}
