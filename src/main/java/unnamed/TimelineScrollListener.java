package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.fragment.MergeVideoFragment;

/**
 * While the merge timeline flings, rows skip their thumbnail loads (hasPendingChanges); once it
 * settles, the rows are bound again and load theirs.
 */
public final class TimelineScrollListener extends RecyclerView.OnScrollListener {
    public final MergeVideoFragment fragment;

    public TimelineScrollListener(MergeVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        MergeVideoFragment fragment = this.fragment;
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            fragment.hasPendingChanges = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.hasPendingChanges) {
            fragment.hasPendingChanges = false;
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
