package com.software.illusions.unlimited.filmit.fragment;

/**
 * OK on the "failed to load" dialog closes the crop screen.
 */
public class CropImageFragment$1 extends DialogFragment.Listener {
    public final CropImageFragment this$0;

    public CropImageFragment$1(CropImageFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onOk() {
        this$0.finish();
    }
}
