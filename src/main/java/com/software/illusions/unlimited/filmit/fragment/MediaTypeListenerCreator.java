package com.software.illusions.unlimited.filmit.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds MediaTypeDialogFragment.Listener from a parcel. newArray only sizes the array and
 * leaves its entries null.
 */
public final class MediaTypeListenerCreator implements Parcelable.Creator<MediaTypeDialogFragment.Listener> {

    @Override
    public MediaTypeDialogFragment.Listener createFromParcel(Parcel source) {
        return new MediaTypeDialogFragment.Listener(source);
    }

    @Override
    public MediaTypeDialogFragment.Listener[] newArray(int size) {
        return new MediaTypeDialogFragment.Listener[size];
    }

}
