/*
 * Dialog listener that finishes the given crop screen when OK is pressed; Lombok generates its
 * constructor.
 */
package com.software.illusions.unlimited.filmit.fragment;

import lombok.AllArgsConstructor;

@AllArgsConstructor
class CropImageFinishListener extends DialogFragment.Listener {

    public final CropImageFragment fragment;

    @Override
    public final void onOk() {
        fragment.finish();
    }
}
