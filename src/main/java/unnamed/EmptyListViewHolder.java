package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row shown when a list has no items; it binds nothing.
 */
public final class EmptyListViewHolder extends RecyclerView.ViewHolder {
    public EmptyListViewHolder(View view) {
        super(view);
    }
}
