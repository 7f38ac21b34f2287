package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;

/**
 * Keeps the overlays editor in step with the camera preview it sits on: whenever the preview is
 * laid out with a new size, the overlays view and the position view take the same bounds.
 */
public final class CameraPreviewLayoutListener implements View.OnLayoutChangeListener {
    public final OverlaysFragment fragment;

    public CameraPreviewLayoutListener(OverlaysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of the preview bounds is forwarded.
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
            return;
        }
        matchBounds(fragment.overlaysView, view);
        matchBounds(fragment.cropView, view);
    }

    public static void matchBounds(View target, View source) {
        if (target == null) {
            return;
        }
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params != null && (params.width != source.getWidth() || params.height != source.getHeight())) {
            params.width = source.getWidth();
            params.height = source.getHeight();
            target.setLayoutParams(params);
        }
        // Positions are only comparable between siblings.
        if (target.getParent() == source.getParent()) {
            target.setX(source.getX());
            target.setY(source.getY());
        }
    }
}
