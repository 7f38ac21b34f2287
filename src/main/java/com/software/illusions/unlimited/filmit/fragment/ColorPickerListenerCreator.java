/*
 * Rebuilds ColorPickerDialogFragment.Listener objects from a Parcel and allocates arrays of that
 * type, as Android's Parcelable.Creator contract requires when unparceling.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class ColorPickerListenerCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new ColorPickerDialogFragment.Listener(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ColorPickerDialogFragment.Listener[size];
    }
}
