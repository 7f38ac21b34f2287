package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;

/**
 * While the library list flings, rows skip their thumbnail loads (LibraryFragment.initialized);
 * once it settles, the visible rows are bound again and load theirs.
 */
public final class LibraryScrollListener extends RecyclerView.OnScrollListener {
    public final LibraryFragment fragment;

    public LibraryScrollListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        LibraryFragment fragment = this.fragment;
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            fragment.initialized = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.initialized) {
            fragment.initialized = false;
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
