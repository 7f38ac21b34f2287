package com.software.illusions.unlimited.filmit.fragment;

/**
 * Tone-curve editor callback opened through ToneCurveOpener. Each edit is sent the way
 * ToneCurveListener sends it.
 */
public final class ToneCurveEditListener extends ToneCurveFragment.Listener {
    public final ToneCurveOpener opener;

    public ToneCurveEditListener(ToneCurveOpener outer) {
        this.opener = outer;
    }

    @Override
    public void onCurveChanged(float[][] XYCurve) {
        new ToneCurveListener(opener.fragment).onCurveChanged(XYCurve);
    }
}
