package com.software.illusions.unlimited.filmit.fragment;

/**
 * Opens the tone-curve editor of an ImageSettingsFragment (FragmentRunnable case 4).
 */
public final class ImageSettingsFragment$6 {
    public final ImageSettingsFragment this$0;

    public ImageSettingsFragment$6(ImageSettingsFragment fragment) {
        this.this$0 = fragment;
    }
}
