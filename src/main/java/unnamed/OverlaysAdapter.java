/*
 * Builds the overlays screen from the fragment's listItems, where each Pair's first value is the
 * row kind and its second the overlay. The view type, the holder made for it and the binding all
 * follow that kind. Overlay and action holders send clicks, check box changes and context menu
 * choices back to the fragment and to an Overlays list, then refresh the list and save the
 * overlays. Row clicks and binding use the Overlays given to the constructor, while the context
 * menu reads the session's Overlays afresh on each use.
 */
package unnamed;

import android.os.Handler;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.Overlays;
import com.software.illusions.unlimited.filmit.widget.ActionItem;
import com.software.illusions.unlimited.filmit.widget.OverlayItem;

import java.util.ArrayList;

/**
 * Rows of the overlays screen, taken from the fragment's listItems: kind 0 is an overlay, 1 a
 * section title and 2 the trailing action (add an overlay, or confirm the selection in select
 * mode).
 */
public final class OverlaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final OverlaysFragment fragment;
    public final Overlays overlays;
    /**
     * Refreshes the list once the overlays have been loaded; removed in onDestroyView.
     */
    public final FilmItApp.DataLoadListener overlaysListener;

    public OverlaysAdapter(OverlaysFragment fragment, Overlays overlays) {
        this.fragment = fragment;
        this.overlays = overlays;
        // The fragment's state is touched only when it still has an activity, because the load can
        // finish after it has been detached.
        this.overlaysListener = () -> {
            if (fragment.hasActivity()) {
                fragment.notifyDataSetChanged();
                fragment.updateUi();
            }
        };
        // The listener is added only while loading is in progress; otherwise it is never
        // registered and never runs.
        if (overlays.isLoading()) {
            FilmItApp.getInstance().getOverlaysListeners().add(overlaysListener);
        }
    }

    @Override
    public int getItemCount() {
        // The row count and the row kinds both come from listItems, so any change to that list has
        // to be followed by a notify before the RecyclerView reads it again.
        return fragment.listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return fragment.listItems.get(position).first;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any kind other than 0 or 1 gets the action layout, which matches the default branch of
        // onBindViewHolder.
        switch (viewType) {
            case 0:
                return new OverlayViewHolder(Interpolator2.inflate(parent, R.layout.vh_overlay, parent, false));
            case 1:
                return new ItemViewHolder(Interpolator2.inflate(parent, R.layout.vh_overlay_section, parent, false));
            default:
                return new ActionViewHolder(Interpolator2.inflate(parent, R.layout.vh_action_overlay, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pair<Integer, Overlay> item = fragment.listItems.get(position);
        switch (item.first) {
            case 0: {
                // This cast is valid because onCreateViewHolder makes an OverlayViewHolder for
                // kind 0.
                OverlayViewHolder overlayHolder = (OverlayViewHolder) holder;
                overlayHolder.overlay = item.second;
                OverlayItem overlayItem = overlayHolder.overlayItem;
                boolean selectMode = fragment.isSelectMode();
                // In select mode no check change listener is attached, so the holder's
                // onCheckedChanged is not wired to the check box there.
                overlayItem.setCheckedChangeListener(selectMode ? null : overlayHolder);
                overlayItem.update(item.second);
                overlayItem.update(selectMode);
                // In select mode the highlight follows the overlay's own selected flag. Otherwise
                // only the overlay being edited is highlighted, and a null editing item leaves
                // every row unhighlighted.
                overlayItem.setSelected(selectMode ? item.second.isSelected()
                        : overlays.getEditingItem() != null && overlays.getEditingItem().equals(item.second));
                break;
            }
            case 1:
                ((TextView) holder.itemView).setText(item.second.getTitle());
                break;
            default: {
                ActionItem actionItem = ((ActionViewHolder) holder).actionItem;
                if (fragment.isSelectMode()) {
                    actionItem.setTitle(R.string.select);
                    actionItem.setIcon(R.drawable.ic_check_box);
                } else {
                    actionItem.setTitle(R.string.add_overlay);
                    actionItem.setIcon(R.drawable.ic_add);
                }
                break;
            }
        }
    }

    /**
     * A click edits the overlay, or toggles its selection in select mode; the check box shows or
     * hides it; its context menu moves, adds after or removes it.
     */
    public final class OverlayViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener, View.OnCreateContextMenuListener {

        public final OverlayItem overlayItem;
        public Overlay overlay;

        public OverlayViewHolder(View itemView) {
            super(itemView);
            overlayItem = itemView.findViewById(R.id.overlay_item);
            overlayItem.setOnClickListener(this);
            overlayItem.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Only graphic overlays have an order, the drawing order: the first can only move
            // down, the last only up. Audio rows offer removal alone.
            if (overlay.isGraphic()) {
                ArrayList<OverlayGraphic> graphics = fragment.getSession().getOverlays().getGraphicItems();
                // Take three graphics as an example: the row at position 0 offers only move down,
                // the row at 2 only move up, and the row at 1 offers both.
                int position = graphics.indexOf(overlay);
                if (position > 0) {
                    menu.add(R.string.move_up).setOnMenuItemClickListener(new MenuItemClickListener(this, 0));
                }
                if (position < graphics.size() - 1) {
                    menu.add(R.string.move_down).setOnMenuItemClickListener(new MenuItemClickListener(this, 1));
                }
                menu.add(R.string.add_overlay).setOnMenuItemClickListener(new MenuItemClickListener(this, 2));
            }
            // Remove is offered on every row, whether it is graphic or audio.
            menu.add(R.string.remove).setOnMenuItemClickListener(new MenuItemClickListener(this, 3));
        }

        /**
         * The context menu's items: 0 and 1 swap the overlay's index with the one before or after
         * it in the drawing order, 2 adds a new overlay after it, 3 removes it.
         */
        public void onMenuItemClick(int action) {
            // This reads the session's Overlays, not the adapter's field.
            Overlays overlays = fragment.getSession().getOverlays();
            // Indices renumbered to the positions first: an insertion after a row can leave two
            // equal ones.
            overlays.validate();
            switch (action) {
                case 0:
                case 1:
                    ArrayList<OverlayGraphic> graphics = overlays.getGraphicItems();
                    // The neighbour is the adjacent entry in the graphic list, one before for
                    // action 0 and one after for action 1. The menu only offers each move when
                    // that neighbour exists, so the index stays in range.
                    OverlayGraphic neighbour = graphics.get(graphics.indexOf(overlay) + (action == 0 ? -1 : 1));
                    int index = neighbour.getIndex();
                    // The two stored indices are swapped. For example, indices 4 and 5 become 5
                    // and 4. The overlays are then told that the indices changed, the list is
                    // rebuilt and the overlays are saved.
                    neighbour.setIndex(overlay.getIndex());
                    overlay.setIndex(index);
                    overlays.onIndexChanged();
                    fragment.notifyDataSetChanged();
                    FilmItApp.saveOverlays();
                    break;
                case 2:
                    // onOverlayChanged gives the next graphic overlay the index after this one.
                    fragment.pendingIndex = overlay.getIndex();
                    fragment.addOverlay();
                    break;
                default:
                    // As the editor's removal: the overlay lets go of its texture on the drawing
                    // thread.
                    Handler drawingHandler = fragment.getDrawingHandler();
                    // With no drawing handler, remove runs at once on the calling thread.
                    if (drawingHandler != null) {
                        drawingHandler.post(overlay::remove);
                    } else {
                        overlay.remove();
                    }
                    // When the removal has been posted, onOverlayRemoved can run before
                    // overlay.remove has.
                    fragment.onOverlayRemoved(overlay);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a bind has set the overlay, and while an overlay is being
            // added.
            if (overlay == null || fragment.addingOverlay) {
                return;
            }
            if (fragment.isSelectMode()) {
                // Every row is rebound, so this row's highlight picks up the new selected flag.
                overlay.setSelected(!overlay.isSelected());
                fragment.notifyDataSetChanged();
            } else {
                // The editing item is set before the editor opens, so a rebind highlights this
                // row.
                overlays.setEditingItem(overlay);
                fragment.openOverlayFragment(overlay);
            }
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            // When changeVisibility returns false, nothing follows: no frame update, no save and
            // no listener call.
            if (overlay == null || !overlay.changeVisibility(isChecked)) {
                return;
            }
            fragment.overlaysView.onOverlayVisibilityChanged(overlay);
            FilmItApp.saveOverlays();
            if (fragment.listener != null) {
                fragment.listener.onOverlayConfigurationChanged(overlay);
            }
        }
    }

    public final class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ActionItem actionItem;

        public ActionViewHolder(View itemView) {
            super(itemView);
            // The whole row view is the ActionItem. Both the row and its button lead to the same
            // onClick.
            actionItem = (ActionItem) itemView;
            actionItem.setOnClickListener(this);
            actionItem.button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // In select mode, confirming is not blocked by addingOverlay; only adding a new
            // overlay is.
            if (fragment.isSelectMode()) {
                fragment.confirmSelection();
            } else if (!fragment.addingOverlay) {
                fragment.addOverlay();
            }
        }
    }
}
