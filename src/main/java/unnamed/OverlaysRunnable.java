package unnamed;

import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;

/**
 * Deferred work of the overlays screen. Code 0 opens the editor of the overlay chosen for fast
 * editing, 1 shows the changed overlay in the preview frame and the list, and any other code
 * redraws the overlay frames.
 */
public final class OverlaysRunnable implements Runnable {

    public final OverlaysFragment fragment;
    public final int code;

    public OverlaysRunnable(OverlaysFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        if (!fragment.hasActivity() || fragment.overlaysView == null) {
            return;
        }
        Overlay item = fragment.getSession().getOverlays().getEditingItem();
        switch (code) {
            case 0: {
                if (item != null && !fragment.addingOverlay) {
                    fragment.openOverlayFragment(item);
                }
                break;
            }
            case 1: {
                if (item instanceof OverlayGraphic) {
                    // The rect follows the texture loaded on the drawing thread meanwhile.
                    ((OverlayGraphic) item).updateOverlayRect();
                    for (int i = 0; i < fragment.listItems.size(); i++) {
                        if (item.equals(fragment.listItems.get(i).second)) {
                            fragment.overlaysRecyclerView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
                fragment.overlaysView.invalidate();
                break;
            }
            default: {
                fragment.overlaysView.invalidate();
                break;
            }
        }
    }
}
