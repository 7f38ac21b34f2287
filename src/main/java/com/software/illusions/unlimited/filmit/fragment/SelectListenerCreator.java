/*
 * Lets the Parcelable framework rebuild OverlaysFragment.SelectListener objects from a Parcel
 * through its Parcel constructor and allocate typed arrays of them.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of OverlaysFragment.SelectListener, which carries no state.
 */
public final class SelectListenerCreator implements Parcelable.Creator<OverlaysFragment.SelectListener> {

    @Override
    public OverlaysFragment.SelectListener createFromParcel(Parcel in) {
        return new OverlaysFragment.SelectListener(in);
    }

    @Override
    public OverlaysFragment.SelectListener[] newArray(int size) {
        return new OverlaysFragment.SelectListener[size];
    }
}
