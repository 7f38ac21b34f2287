package com.software.illusions.unlimited.filmit.fragment;

/**
 * Target of FragmentTask case 9: refreshes an ImageSettingsFragment from a camera's settings.
 */
public final class ImageSettingsFragment$13 {
    public final ImageSettingsFragment this$0;

    public ImageSettingsFragment$13(ImageSettingsFragment fragment) {
        this.this$0 = fragment;
    }
}
