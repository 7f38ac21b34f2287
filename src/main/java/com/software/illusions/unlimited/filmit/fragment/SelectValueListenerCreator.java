/*
 * Rebuilds SelectValueFragment.Listener objects from a Parcel and allocates arrays of them, for
 * Android's Parcelable unmarshalling.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class SelectValueListenerCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SelectValueFragment.Listener(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SelectValueFragment.Listener[size];
    }
}
