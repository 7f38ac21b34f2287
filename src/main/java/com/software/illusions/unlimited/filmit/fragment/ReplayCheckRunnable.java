/*
 * Polls once a second while the overlays fragment's session is in replay, reposting itself to the
 * main thread handler each time. As soon as the session is no longer in replay, it stops the
 * replay manager and stops polling.
 */
package com.software.illusions.unlimited.filmit.fragment;

public final class ReplayCheckRunnable implements Runnable {

    public final OverlaysFragment fragment;


    public ReplayCheckRunnable(OverlaysFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        OverlaysFragment fragment = this.fragment;
        if (fragment.getSession().isReplay()) {
            // The same instance is reposted, so at most one delay is queued per run.
            fragment.mainThreadHandler.postDelayed(this, 1000);
        } else {
            fragment.replayManager.stopReplay();
        }
    }
}
