package unnamed;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;

/**
 * Overlay change run on the renderer's drawing thread, where the GL textures live. Action 0
 * removes a permanent overlay, 1 re-lays out an overlay, 2 prepares an overlay added to the
 * current task, 3 frees the texture of a removed task overlay, 4 adds a permanent overlay.
 */
public final class OverlayGraphicRunnable implements Runnable {
    public final VideoWithOverlaysRenderer renderer;
    public final OverlayGraphic overlay;
    public final int action;

    public OverlayGraphicRunnable(VideoWithOverlaysRenderer renderer, OverlayGraphic overlay, int action) {
        this.renderer = renderer;
        this.overlay = overlay;
        this.action = action;
    }

    @Override
    public void run() {
        VideoWithOverlaysRenderer renderer = this.renderer;
        switch (action) {
            case 0:
                if (renderer.permanentOverlays.remove(overlay)) {
                    overlay.unload();
                    notifyListChanged(renderer);
                }
                return;
            case 1:
                overlay.updateConfiguration(renderer.projectResolution, renderer.currentTask.isPortrait());
                overlay.updateOverlayRect();
                return;
            case 2:
                // Task overlays start hidden; draw() shows them inside their visibility range.
                renderer.applyOverlay(overlay, false);
                return;
            case 3:
                overlay.unload();
                return;
            default:
                // Permanent overlays are shown for the whole project, with no transitions.
                if (!renderer.permanentOverlays.contains(overlay)) {
                    renderer.applyOverlay(overlay, true);
                    renderer.permanentOverlays.add(overlay);
                    notifyListChanged(renderer);
                }
        }
    }

    /**
     * The listener updates views, so it is called on the main thread.
     */
    private static void notifyListChanged(VideoWithOverlaysRenderer renderer) {
        final VideoWithOverlaysRenderer.Listener listener = renderer.listener;
        if (listener != null) {
            renderer.mainHandler.post(listener::onOverlaysListChanged);
        }
    }
}
