package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PopupMenuFragment.Listener from a Parcel and allocates typed arrays of it.
 */
public final class PopupListenerCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new PopupMenuFragment.Listener(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PopupMenuFragment.Listener[size];
    }
}
