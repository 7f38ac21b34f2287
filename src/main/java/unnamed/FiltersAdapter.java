/*
 * Lists filter names for a FiltersFragment, inflating each row from vh_list_value and letting the
 * fragment format the name into the row's value view. Selection is one index kept here: binding
 * marks the matching row selected, and a click stores that row's current adapter position before
 * calling handleItemClick, so the fragment reads selectedPosition to learn the choice.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.FiltersFragment;

import java.util.ArrayList;

/**
 * Filter names of a FiltersFragment. The row at selectedPosition is shown selected; a click
 * selects the row and lets the fragment apply it.
 */
public final class FiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final FiltersFragment fragment;
    public final ArrayList<String> items;
    public int selectedPosition;

    public FiltersAdapter(FiltersFragment fragment, ArrayList<String> items, int selectedPosition) {
        this.fragment = fragment;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_list_value, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView valueView = holder.itemView.findViewById(R.id.lv_value);
        fragment.bind(valueView, items.get(position));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time rather than the bound one, because rows may have
            // moved since binding; RecyclerView returns NO_POSITION (-1) while a row is being
            // removed.
            selectedPosition = holder.getBindingAdapterPosition();
            fragment.handleItemClick();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
