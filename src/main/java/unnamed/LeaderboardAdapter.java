/*
 * Adapter over the leaderboard's row list, whose shown slice depends on the table's current page
 * and rows limit; it reads and writes the fragment's leaderboard, its row being edited
 * (fragment.row) and its edited flag. Adding, saving or deleting a row goes through onRowsChanged,
 * which rebuilds the table before the whole list is redrawn, while paging and picking a row to
 * change only redraw. Positions map onto rows by skipping the input row and, when present, the
 * page row.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.EditLeaderboardOverlayFragment;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayLeaderboard;
import com.software.illusions.unlimited.filmit.model.overlay.TableRow;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.List;

/**
 * Rows of the leaderboard editor: first the input row that adds a row (or saves the row being
 * changed), then a page switcher when the table has several pages, then the rows of the shown
 * page in table order.
 */
public final class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types; position 0 is always TYPE_INPUT, and position 1 is TYPE_PAGE only while there is
     * more than one page.
     */
    public static final int TYPE_INPUT = 0;
    public static final int TYPE_PAGE = 1;
    public static final int TYPE_ROW = 2;

    /**
     * Item ids of the row popup menu; onMenuItemClick treats every id other than MENU_CHANGE as
     * delete.
     */
    private static final int MENU_CHANGE = 1;
    private static final int MENU_DELETE = 2;

    public final EditLeaderboardOverlayFragment fragment;

    public LeaderboardAdapter(EditLeaderboardOverlayFragment fragment) {
        this.fragment = fragment;
    }

    public boolean hasPageRow() {
        return fragment.leaderboard != null && fragment.leaderboard.getPages() > 1;
    }

    /**
     * Index of the page's first row in the table: page 2 with a limit of 10 gives 10; a limit of 0
     * or less shows one unpaged list starting at 0.
     */
    public int getFirstRow() {
        OverlayLeaderboard leaderboard = fragment.leaderboard;
        return leaderboard.getRowsLimit() > 0 ? (leaderboard.getPage() - 1) * leaderboard.getRowsLimit() : 0;
    }

    /**
     * Rows left from the first row, capped by the limit: 25 rows on page 3 with a limit of 10
     * gives min(5, 10) = 5. It is negative if the page starts past the last row.
     */
    public int getPageRowsCount() {
        OverlayLeaderboard leaderboard = fragment.leaderboard;
        int count = leaderboard.getTableRows().size() - getFirstRow();
        return leaderboard.getRowsLimit() > 0 ? Math.min(count, leaderboard.getRowsLimit()) : count;
    }

    public TableRow getRow(int position) {
        // Subtracts the input row and the page row: with a page row, position 2 maps to
        // getFirstRow(); without one, position 1 does.
        return fragment.leaderboard.getTableRows().get(getFirstRow() + position - 1 - (hasPageRow() ? 1 : 0));
    }

    @Override
    public int getItemCount() {
        if (fragment.leaderboard == null) {
            return 0;
        }
        // The max guards a negative page count; e.g. 25 rows, limit 10, page 3 with the page row
        // shown gives 1 + 1 + 5 = 7 items.
        return 1 + (hasPageRow() ? 1 : 0) + Math.max(0, getPageRowsCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_INPUT;
        }
        return position == 1 && hasPageRow() ? TYPE_PAGE : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_INPUT:
                return new InputViewHolder(Interpolator2.inflate(parent, R.layout.vh_add_leaderboard_row, parent, false));
            case TYPE_PAGE:
                return new PageViewHolder(Interpolator2.inflate(parent, R.layout.vh_leaderboard_page_row, parent, false));
            default:
                return new RowViewHolder(Interpolator2.inflate(parent, R.layout.vh_leaderboard_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_INPUT: {
                InputViewHolder inputHolder = (InputViewHolder) holder;
                TableRow row = fragment.row;
                // With no row being edited the input row is empty and shows the add icon;
                // otherwise it holds that row's values and a save icon.
                inputHolder.nameEdit.setText(row == null ? "" : row.getName());
                inputHolder.valueEdit.setText(row == null ? "" : row.getValueString());
                inputHolder.actionIcon.setImageResource(row == null ? R.drawable.ic_add : R.drawable.ic_save);
                break;
            }
            case TYPE_PAGE: {
                PageViewHolder pageHolder = (PageViewHolder) holder;
                OverlayLeaderboard leaderboard = fragment.leaderboard;
                pageHolder.pageView.setText(ResourcesUtils.getString(R.string.page) + " "
                        + leaderboard.getPage() + " / " + leaderboard.getPages());
                // Disabling the arrows at the first and last page keeps PageViewHolder.onClick
                // from leaving the page range.
                pageHolder.turnLeft.setEnabled(leaderboard.getPage() > OverlayLeaderboard.FIRST_PAGE);
                pageHolder.turnRight.setEnabled(leaderboard.getPage() < leaderboard.getPages());
                break;
            }
            default: {
                RowViewHolder rowHolder = (RowViewHolder) holder;
                TableRow row = getRow(position);
                rowHolder.row = row;
                // Ids are 0-based and shown from 1; a null name shows only the number.
                rowHolder.nameView.setText((row.id + 1) + ". " + (row.getName() == null ? "" : row.getName()));
                rowHolder.valueView.setText(row.getValueString());
                // Marks the row currently loaded in the input row, compared by reference.
                rowHolder.itemView.setSelected(row == fragment.row);
                break;
            }
        }
    }

    /**
     * Writes the rows back to the table, so they are sorted and paged again, and redraws the list.
     */
    public void onRowsChanged() {
        fragment.edited = true;
        fragment.leaderboard.toTable();
        notifyDataSetChanged();
    }

    /**
     * Number of decimals typed, e.g. "12.50" gives 2.
     */
    public static int getPrecision(String value) {
        // Counts the digits after the first dot; no dot gives 0, and a trailing dot as in "7."
        // also gives 0.
        int dot = value.indexOf('.');
        return dot < 0 ? 0 : value.length() - dot - 1;
    }

    public final class InputViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView nameTitle;
        public final TextView valueTitle;
        public final EditText nameEdit;
        public final EditText valueEdit;
        public final ImageView actionIcon;

        public InputViewHolder(View itemView) {
            super(itemView);
            nameTitle = itemView.findViewById(R.id.alr_section_name1);
            valueTitle = itemView.findViewById(R.id.alr_section_name2);
            nameEdit = itemView.findViewById(R.id.alr_name_edit);
            valueEdit = itemView.findViewById(R.id.alr_value_edit);
            actionIcon = itemView.findViewById(R.id.alr_action_icon);
            actionIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String name = nameEdit.getText().toString().trim();
            // A comma is read as the decimal separator, so "3,5" parses as 3.5 with precision 1.
            String valueText = valueEdit.getText().toString().trim().replace(',', '.');
            if (TextUtils.isEmpty(name)) {
                nameEdit.requestFocus();
                return;
            }
            float value;
            try {
                // An empty value is stored as 0; an unparsable one keeps the input and moves focus
                // to the value field.
                value = TextUtils.isEmpty(valueText) ? 0f : Float.parseFloat(valueText);
            } catch (NumberFormatException e) {
                valueEdit.requestFocus();
                return;
            }
            TableRow row = fragment.row;
            // Add mode: the new row gets the current row count as its id, e.g. 4 rows give id 4,
            // shown as "5.", and is appended before the table is rebuilt.
            if (row == null) {
                row = new TableRow();
                row.setId(fragment.leaderboard.getTableRows().size());
                fragment.leaderboard.getTableRows().add(row);
            }
            row.setName(name);
            row.setValue(value);
            row.setPrecision(getPrecision(valueText));
            // Back to add mode, so the rebind after onRowsChanged empties the input row.
            fragment.row = null;
            DeviceUtils.hideKeyboardFrom(itemView);
            onRowsChanged();
        }
    }

    public final class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView pageView;
        public final ImageView turnLeft;
        public final ImageView turnRight;

        public PageViewHolder(View itemView) {
            super(itemView);
            pageView = itemView.findViewById(R.id.lpr_page);
            turnLeft = itemView.findViewById(R.id.lpr_turn_left);
            turnRight = itemView.findViewById(R.id.lpr_turn_right);
            turnLeft.setOnClickListener(this);
            turnRight.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            OverlayLeaderboard leaderboard = fragment.leaderboard;
            // One page back for the left arrow, forward for any other click; rows are unchanged,
            // so no table rebuild is needed.
            leaderboard.setPage(leaderboard.getPage() + (v == turnLeft ? -1 : 1));
            fragment.edited = true;
            notifyDataSetChanged();
        }
    }

    public final class RowViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public final TextView nameView;
        public final TextView valueView;
        public final ImageView moreView;
        /**
         * Set on each bind; null until the holder is first bound.
         */
        public TableRow row;

        public RowViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.lr_name);
            valueView = itemView.findViewById(R.id.lr_value);
            moreView = itemView.findViewById(R.id.lr_more);
            moreView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menu.getMenu().add(Menu.NONE, MENU_CHANGE, Menu.NONE, R.string.change);
            menu.getMenu().add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
            menu.setOnMenuItemClickListener(this);
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(android.view.MenuItem item) {
            // No bound row means nothing to change or delete, and the menu item is reported as not
            // handled.
            if (row == null) {
                return false;
            }
            if (item.getItemId() == MENU_CHANGE) {
                // Only loads the row into the input row and scrolls up to it; its values change
                // when the input row is saved.
                fragment.row = row;
                notifyDataSetChanged();
                fragment.rowsRecyclerView.scrollToPosition(0);
            } else {
                List<TableRow> rows = fragment.leaderboard.getTableRows();
                rows.remove(row);
                // Clearing the edit target stops a later save from writing into a removed row.
                if (fragment.row == row) {
                    fragment.row = null;
                }
                onRowsChanged();
            }
            return true;
        }
    }
}
