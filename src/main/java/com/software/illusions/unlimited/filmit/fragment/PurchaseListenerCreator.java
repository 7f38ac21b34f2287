/*
 * Parcelable.Creator that rebuilds PurchaseFragment.Listener instances from a Parcel and allocates
 * arrays of that type during Android unparceling.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class PurchaseListenerCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new PurchaseFragment.Listener(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PurchaseFragment.Listener[size];
    }
}
