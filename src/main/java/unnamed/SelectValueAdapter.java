/*
 * Lists string values for a SelectValueFragment, which fills each row's text through bind, and
 * marks the row at selectedIndex as selected.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.SelectValueFragment;

import java.util.ArrayList;

/**
 * Rows of a SelectValueFragment. The row at selectedIndex is shown selected; a click selects the
 * row and lets the fragment handle it (the base fragment then closes and reports the choice).
 */
public final class SelectValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final SelectValueFragment fragment;
    public final ArrayList<String> values;
    /**
     * Index into values of the selected row; a click replaces it.
     */
    public int selectedIndex;

    public SelectValueAdapter(SelectValueFragment fragment, ArrayList<String> values, int selectedIndex) {
        this.fragment = fragment;
        // The list is kept by reference, so the row count follows its current size.
        this.values = values;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_list_value, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView valueView = holder.itemView.findViewById(R.id.lv_value);
        fragment.bind(valueView, values.get(position));
        // Selection is shown through the view's selected state.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // The clicked position becomes the selection and all rows rebind, so the previous row
            // loses its selected state; the fragment is told last, when selectedIndex already
            // holds the new choice.
            selectedIndex = position;
            notifyDataSetChanged();
            fragment.handleItemClick();
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }
}
