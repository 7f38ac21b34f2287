package unnamed;

import android.view.View;

/**
 * Delayed follow-up of a click. Code 1: the view disabled on click is enabled again.
 */
public final class ClickDelayRunnable implements Runnable {

    public final View view;
    public final int code;

    public ClickDelayRunnable(View view, int code) {
        this.view = view;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 1:
                view.setEnabled(true);
                break;
        }
    }
}
