/*
 * Runnable that carries out one step of removing an AddOverlayFragment's overlay, picked by
 * actionId: 0 only tells the listener, 1 deletes the overlay and posts step 2 to the main-thread
 * handler, and any other value puts the fragment back into create mode, refreshes its UI and tells
 * the listener.
 */
package com.software.illusions.unlimited.filmit.fragment;

public final class AddOverlayTask implements Runnable {
    public final int actionId;
    public final AddOverlayFragment fragment;

    public AddOverlayTask(AddOverlayFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                if (fragment.listener != null) {
                    fragment.listener.onOverlayRemoved(fragment.overlay);
                }
                break;
            }
            case 1: {
                // The isDeleted check stops a second run from removing the overlay again or
                // posting another UI step.
                if (!fragment.overlay.isDeleted()) {
                    fragment.overlay.remove();
                    fragment.mainThreadHandler.post(new AddOverlayTask(fragment, 2));
                }
                break;
            }
            default: {
                fragment.createAction = true;
                fragment.updateUi();
                if (fragment.listener != null) {
                    fragment.listener.onOverlayRemoved(fragment.overlay);
                }
                break;
            }
        }
    }
}
