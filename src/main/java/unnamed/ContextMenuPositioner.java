package unnamed;

import android.view.View;

/**
 * API 24 wrapper that opens a view's context menu anchored at x, vertically centred on the view.
 */
public abstract class ContextMenuPositioner {

    public static boolean showContextMenu(View view, float x) {
        return view.showContextMenu(x, view.getHeight() / 2f);
    }
}
