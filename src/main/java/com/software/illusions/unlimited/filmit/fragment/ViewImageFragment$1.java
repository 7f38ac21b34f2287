package com.software.illusions.unlimited.filmit.fragment;

/**
 * Confirming the dialog closes the image viewer.
 */
class ViewImageFragment$1 extends DialogFragment.Listener {
    public final ViewImageFragment fragment;

    public ViewImageFragment$1(ViewImageFragment viewimagefragment) {
        super();
        fragment = viewimagefragment;
    }

    @Override
    public final void onOk() {
        fragment.finish();
    }
}
