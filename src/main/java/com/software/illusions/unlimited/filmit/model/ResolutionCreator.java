/*
 * Rebuilds a CaptureConfig.Resolution from a Parcel for Android's Parcelable mechanism. Fields are
 * read as height, width, max fps and then lens scale factor, so the writer must use exactly this
 * order.
 */
package com.software.illusions.unlimited.filmit.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResolutionCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel source) {
        CaptureConfig.Resolution res = new CaptureConfig.Resolution();
        res.height = source.readInt();
        res.width = source.readInt();
        res.maxFps = source.readInt();
        res.lensScaleFactor = source.readFloat();
        return res;
    }

    @Override
    public final Object[] newArray(int size) {
        return new CaptureConfig.Resolution[size];
    }
}
