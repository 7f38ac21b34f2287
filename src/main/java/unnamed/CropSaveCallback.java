package unnamed;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.CropImageFragment;

/**
 * Action 0, on the main thread: saving the crop failed; the screen allows another try and shows
 * the error.
 */
public final class CropSaveCallback implements Runnable {
    public final int action;
    public final CropImageFragment fragment;

    public CropSaveCallback(CropImageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.mSaving = false;
        if (fragment.hasActivity()) {
            fragment.showErrorDialog(R.string.error_unknown, false);
        }
    }
}
