package unnamed;

import com.software.illusions.unlimited.filmit.fragment.CameraFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;

/**
 * Runs on the preview renderer's processing thread. Action 0 re-applies the renderer's resolution
 * and orientation to a changed overlay; any other action prepares a newly added overlay and loads
 * its texture when it is visible; one outside the session list is drawn by the renderer itself.
 * Non-graphic overlays have nothing to draw and are skipped.
 */
public final class OverlayUpdateTask implements Runnable {
    public final int action;
    public final Overlay overlay;
    public final CameraFragment.PreviewRenderer renderer;

    public OverlayUpdateTask(CameraFragment.PreviewRenderer renderer, Overlay overlay, int action) {
        this.action = action;
        this.overlay = overlay;
        this.renderer = renderer;
    }

    @Override
    public void run() {
        if (!(overlay instanceof OverlayGraphic)) {
            return;
        }
        OverlayGraphic graphic = (OverlayGraphic) overlay;
        boolean portrait = renderer.fragment.isCameraInPortrait();
        switch (action) {
            case 0:
                graphic.updateConfiguration(renderer.getResolution(), portrait);
                graphic.updateOverlayRect();
                break;
            default:
                // An overlay outside the session list, such as a replay, is kept by the renderer.
                if (!renderer.fragment.getSession().getOverlays().getGraphicItems().contains(graphic)
                        && !renderer.extraOverlays.contains(graphic)) {
                    renderer.extraOverlays.add(graphic);
                }
                graphic.setConfiguration(renderer.getResolution(), portrait);
                if (graphic.isVisible()) {
                    graphic.load();
                    // A video overlay also needs its player; it is made on this GL thread.
                    if (graphic instanceof PlayableI && !((PlayableI) graphic).isConfigured()) {
                        ((PlayableI) graphic).configure();
                    }
                }
                break;
        }
    }
}
