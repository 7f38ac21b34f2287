/*
 * Parcelable creator that rebuilds ToneCurveFragment.Listener objects from a Parcel through that
 * class's Parcel constructor, and allocates typed arrays of them.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class MediaFileCreator implements Parcelable.Creator<ToneCurveFragment.Listener> {

    @Override
    public ToneCurveFragment.Listener createFromParcel(Parcel source) {
        return new ToneCurveFragment.Listener(source);
    }

    @Override
    public ToneCurveFragment.Listener[] newArray(int size) {
        return new ToneCurveFragment.Listener[size];
    }

}
