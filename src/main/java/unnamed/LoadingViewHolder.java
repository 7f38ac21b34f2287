package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row that only shows a progress indicator while a list is loading; nothing is bound to it.
 */
public final class LoadingViewHolder extends RecyclerView.ViewHolder
{
    public LoadingViewHolder(View itemView)
    {
        super(itemView);
    }
}
