package unnamed;

import android.widget.ScrollView;

/**
 * Delayed scroll of a settings list. Kind 0 scrolls back to the top, for example after the image
 * settings were reset and the widgets rebuilt.
 */
public final class ScrollRunnable implements Runnable {
    public final ScrollView scrollView;
    public final int kind;

    public ScrollRunnable(ScrollView scrollView, int kind) {
        this.scrollView = scrollView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            scrollView.smoothScrollTo(0, 0);
        } else {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }
}
