package com.software.illusions.unlimited.filmit.fragment;

/**
 * Opens the tone-curve editor of an ImageSettingsFragment (FragmentRunnable case 4).
 */
public final class ToneCurveOpener {
    public final ImageSettingsFragment fragment;

    public ToneCurveOpener(ImageSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
