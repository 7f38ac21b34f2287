package com.software.illusions.unlimited.filmit.fragment;

/**
 * Background action of the overlays screen. Action 5 exports the overlays and scenarios as backup
 * files (the export body of FragmentRunnable 5).
 */
public final class AsyncActionRunnable implements Runnable {

    public final OverlaysFragment fragment;
    public final int action;

    public AsyncActionRunnable(OverlaysFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 5:
            default:
                new FragmentRunnable(fragment, 5).run();
                break;
        }
    }
}
