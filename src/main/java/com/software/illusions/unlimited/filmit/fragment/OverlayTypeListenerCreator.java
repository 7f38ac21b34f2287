/*
 * Parcelable.Creator that rebuilds OverlayTypeDialogFragment.Listener objects from a Parcel and
 * makes typed arrays of them.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class OverlayTypeListenerCreator implements Parcelable.Creator {

    @Override
    public OverlayTypeDialogFragment.Listener createFromParcel(Parcel in) {
        // The Listener's Parcel constructor reads the fields from in.
        return new OverlayTypeDialogFragment.Listener(in);
    }

    @Override
    public OverlayTypeDialogFragment.Listener[] newArray(int size) {
        // Elements are null until filled in.
        return new OverlayTypeDialogFragment.Listener[size];
    }

}
