package unnamed;

import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;

/**
 * Told on the main thread when a graphic overlay has finished showing or hiding. Code 3 refreshes
 * the overlay's row on the overlays screen, so its visibility box follows the overlay.
 */
public final class OverlayGraphicTransitionListener implements OverlayGraphic.TransitionListener {

    public final int code;
    public final OverlaysFragment fragment;
    public final OverlayGraphic graphic;

    public OverlayGraphicTransitionListener(int code, OverlaysFragment fragment, OverlayGraphic graphic) {
        this.code = code;
        this.fragment = fragment;
        this.graphic = graphic;
    }

    @Override
    public void onTransitionFinished() {
        switch (code) {
            default: {
                if (fragment.overlaysAdapter == null || !fragment.hasActivity()) {
                    return;
                }
                for (int i = 0; i < fragment.listItems.size(); i++) {
                    if (graphic.equals(fragment.listItems.get(i).second)) {
                        fragment.overlaysAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            }
        }
    }
}
