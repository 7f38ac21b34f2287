package com.software.illusions.unlimited.filmit.fragment;

/**
 * Tone-curve editor callback opened through ImageSettingsFragment$6. Each edit is sent the way
 * ToneCurveListener sends it.
 */
public final class ImageSettingsFragment$6$1 extends ToneCurveFragment.Listener {
    public final ImageSettingsFragment$6 this$1;

    public ImageSettingsFragment$6$1(ImageSettingsFragment$6 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onCurveChanged(float[][] XYCurve) {
        new ToneCurveListener(this$1.this$0).onCurveChanged(XYCurve);
    }
}
