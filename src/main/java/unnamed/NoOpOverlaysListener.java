package unnamed;

import android.graphics.Bitmap;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;

/**
 * Overlays view listener that ignores every event, for views that only show overlays.
 */
public final class NoOpOverlaysListener implements OverlaysView.Listener {

    @Override
    public void onDrawingChanged(Bitmap bitmap) {
    }

    @Override
    public void onOverlayConfigurationChanged(Overlay overlay) {
    }

    @Override
    public void onEditFinished() {
    }
}
