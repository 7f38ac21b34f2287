package com.software.illusions.unlimited.filmit.fragment;

/**
 * Target of FragmentTask case 9: refreshes an ImageSettingsFragment from a camera's settings.
 */
public final class ImageSettingsRefresher {
    public final ImageSettingsFragment fragment;

    public ImageSettingsRefresher(ImageSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
