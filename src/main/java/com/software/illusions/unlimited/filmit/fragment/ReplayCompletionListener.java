/*
 * Replay listener that, when an OverlayReplay reports completion, posts a ReplayTask with code 1
 * for this fragment and replay to the fragment's main-thread handler. The follow-up therefore runs
 * on that handler's thread and not on the caller's.
 */
package com.software.illusions.unlimited.filmit.fragment;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;

import unnamed.ReplayTask;

public final class ReplayCompletionListener implements OverlayReplay.ReplayListener {
    public final OverlayReplay replay;
    public final VideoProductionFragment fragment;

    public ReplayCompletionListener(VideoProductionFragment fragment, OverlayReplay replay) {
        this.fragment = fragment;
        this.replay = replay;
    }

    public final void onReplayCompleted() {
        this.fragment.mainThreadHandler.post(new ReplayTask(this.fragment, this.replay, 1));
    }
}
