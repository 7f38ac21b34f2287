package unnamed;

import android.content.Intent;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.MediaPlayerFragment;

/**
 * Opens the player's media in a gallery app. Action 0 starts the intent (an app handles it);
 * action 1 reports that no gallery could be opened.
 */
public final class StartActivityTask implements Runnable {
    public final int action;
    public final MediaPlayerFragment fragment;
    public final Intent intent;

    public StartActivityTask(MediaPlayerFragment fragment, Intent intent, int action) {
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
