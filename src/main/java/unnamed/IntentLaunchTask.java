package unnamed;

import android.content.Intent;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.UiFragment;

/**
 * Opens a gallery intent from the main screen or the player. Actions 0 and 2 start it (an app
 * handles it); 1 and 3 report that no gallery could be opened.
 */
public final class IntentLaunchTask implements Runnable {
    public final int action;
    public final UiFragment fragment;
    public final Intent intent;

    public IntentLaunchTask(UiFragment fragment, Intent intent, int action) {
        this.action = action;
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void run() {
        if (!fragment.hasActivity()) {
            return;
        }
        switch (action) {
            case 0:
            case 2:
                try {
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.showErrorDialog(R.string.failed_to_open_gallery, false);
                }
                break;
            default:
                fragment.showErrorDialog(R.string.failed_to_open_gallery, false);
                break;
        }
    }
}
