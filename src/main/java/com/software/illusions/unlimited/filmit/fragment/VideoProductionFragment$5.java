package com.software.illusions.unlimited.filmit.fragment;

/**
 * Acknowledge-only dialog listener: OK does nothing and other callbacks keep their defaults.
 */
class VideoProductionFragment$5 extends DialogFragment.Listener {
    @Override
    public final void onOk() {
    }

    public VideoProductionFragment$5() {
    }
}
