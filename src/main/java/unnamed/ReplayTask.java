package unnamed;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.ReplayCompletionListener;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;

/**
 * Main-thread steps of an instant replay on the main screen. Action 0 starts it: the replay overlay
 * (its thumbnail already saved) gets a completion listener and goes into the live preview.
 * Action 1 ends it: the session leaves replay mode and the replay button is idle again. The
 * overlay removes itself when it is unconfigured.
 */
public final class ReplayTask implements Runnable {
    public final VideoProductionFragment fragment;
    public final OverlayReplay replay;
    public final int action;

    public ReplayTask(VideoProductionFragment fragment, OverlayReplay replay, int action) {
        this.fragment = fragment;
        this.replay = replay;
        this.action = action;
    }

    @Override
    public final void run() {
        VideoProductionFragment fragment = this.fragment;
        switch (action) {
            case 0:
                replay.setReplayListener(new ReplayCompletionListener(fragment, replay));
                if (fragment.previewRenderer != null) {
                    fragment.previewRenderer.addOverlay(replay);
                }
                return;
            default:
                FilmItApp.getSession().setReplay(false);
                if (fragment.replayButton != null) {
                    fragment.replayButton.stopReplay();
                }
        }
    }
}
