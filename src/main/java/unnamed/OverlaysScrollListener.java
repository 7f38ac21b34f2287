package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

/**
 * Hides the keyboard of the search field as soon as the overlays list is dragged.
 */
public final class OverlaysScrollListener extends RecyclerView.OnScrollListener {

    public final OverlaysFragment fragment;

    public OverlaysScrollListener(OverlaysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && fragment.searchEdit != null) {
            DeviceUtils.hideKeyboardFrom(fragment.searchEdit.getEditText());
        }
    }
}
