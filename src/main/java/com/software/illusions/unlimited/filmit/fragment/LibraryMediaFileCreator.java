/*
 * Parcelable.Creator that rebuilds LibraryFragment.MediaFile objects from a Parcel and allocates
 * arrays of that type during Android unparceling.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class LibraryMediaFileCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new LibraryFragment.MediaFile(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LibraryFragment.MediaFile[size];
    }
}
