/*
 * Dialog callback tied to one ViewImageFragment when it is built; its OK handler calls finish on
 * that fragment and nothing else.
 */
package com.software.illusions.unlimited.filmit.fragment;

/**
 * Confirming the dialog closes the image viewer.
 */
class ViewImageLoadFailedListener extends DialogFragment.Listener {
    public final ViewImageFragment fragment;

    public ViewImageLoadFailedListener(ViewImageFragment viewimagefragment) {
        super();
        fragment = viewimagefragment;
    }

    @Override
    public final void onOk() {
        fragment.finish();
    }
}
