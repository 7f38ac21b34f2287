package unnamed;

import com.software.illusions.unlimited.filmit.fragment.AudioMixerFragment;

/**
 * Mixer capture state on the main thread: 0 started, 1 stopped. The rows are redrawn so the
 * playing section shows as selected, and the screen stays on while mixing.
 */
public final class MixerStateRunnable implements Runnable {
    public final int action;
    public final AudioMixerFragment fragment;

    public MixerStateRunnable(AudioMixerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        AudioMixerFragment fragment = this.fragment;
        if (fragment.getView() == null) {
            return;
        }
        fragment.recyclerView.setKeepScreenOn(action == 0);
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
