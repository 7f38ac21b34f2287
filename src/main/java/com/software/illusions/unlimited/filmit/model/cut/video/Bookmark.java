/*
 * Stores a cut range of a video as start and end timestamps plus a duration, with -1 in both
 * timestamps meaning no range is set. The predicates classify it: equal positive timestamps are a
 * split point, and differing non-negative ones are a trim. It travels by Java serialization and by
 * Parcel, and the three parceled longs must be read back in the order they are written. The
 * splitted flag is transient and is not parceled.
 */
package com.software.illusions.unlimited.filmit.model.cut.video;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import unnamed.BookmarkCreator;

@Getter
@Setter
public class Bookmark implements Serializable, Parcelable {

    private long duration;

    long startTimestamp;
    long endTimestamp;

    transient boolean splitted;

    public Bookmark() {
        super();
        reset();
    }

    public Bookmark(long startTimestamp, long endTimestamp) {
        super();
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public Bookmark copy() {
        // The no-arg constructor resets the timestamps to -1 first, then every parceled field is
        // overwritten; splitted is not carried over.
        Bookmark newInstance = new Bookmark();

        newInstance.duration = duration;

        newInstance.startTimestamp = startTimestamp;
        newInstance.endTimestamp = endTimestamp;

        return newInstance;
    }

    public boolean hasStartPoint() {
        return 0 <= startTimestamp;
    }

    public boolean isFullLength() {
        return startTimestamp == -1 && endTimestamp == -1;
    }

    public boolean isSplit() {
        // A split needs both timestamps above zero, so (0, 0) is not a split, and because the
        // values match it is not a trim either.
        return 0 < startTimestamp && 0 < endTimestamp && startTimestamp == endTimestamp;
    }

    public boolean isTrim() {
        return 0 <= startTimestamp && 0 <= endTimestamp && startTimestamp != endTimestamp;
    }

    public void reset() {
        startTimestamp = -1;
        endTimestamp = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeLong(duration);

        parcel.writeLong(startTimestamp);
        parcel.writeLong(endTimestamp);
    }

    public Bookmark(Parcel parcel) {
        duration = parcel.readLong();
        startTimestamp = parcel.readLong();
        endTimestamp = parcel.readLong();
    }

    public static final Creator<Bookmark> CREATOR = new BookmarkCreator(0);
}
