package unnamed;

import android.content.Intent;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.FiltersFragment;

/**
 * Main-thread end of FiltersFragment's "open photo in gallery". Result 0 means an app resolves
 * the intent and it is started; 1 means there is no activity or no such app, and an error is
 * shown instead.
 */
public final class IntentStartTask implements Runnable {
    public final FiltersFragment fragment;
    public final Intent intent;
    public final int result;

    public IntentStartTask(FiltersFragment fragment, Intent intent, int result) {
        this.fragment = fragment;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public final void run() {
        // The fragment may have left its activity while the intent was being built.
        if (!fragment.hasActivity()) {
            return;
        }
        if (result == 0) {
            try {
                fragment.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fragment.showErrorDialog(R.string.failed_to_open_gallery, false);
    }
}
