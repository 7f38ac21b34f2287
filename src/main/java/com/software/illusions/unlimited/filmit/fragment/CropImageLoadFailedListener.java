package com.software.illusions.unlimited.filmit.fragment;

/**
 * OK on the "failed to load" dialog closes the crop screen.
 */
public class CropImageLoadFailedListener extends DialogFragment.Listener {
    public final CropImageFragment fragment;

    public CropImageLoadFailedListener(CropImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk() {
        fragment.finish();
    }
}
