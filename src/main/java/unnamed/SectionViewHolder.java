package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section header row. The item view is the title TextView itself; adapters set its text and
 * colour.
 */
public final class SectionViewHolder extends RecyclerView.ViewHolder
{
    public SectionViewHolder(View itemView)
    {
        super(itemView);
    }
}
