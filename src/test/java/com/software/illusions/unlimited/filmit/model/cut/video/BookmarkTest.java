package com.software.illusions.unlimited.filmit.model.cut.video;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The span rules the trim, merge and player screens read from a clip's bookmark. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void kindOfSpanFollowsItsTimestamps() {
        Bookmark full = new Bookmark();
        assertTrue(full.isFullLength());
        assertFalse(full.hasStartPoint() || full.isSplit() || full.isTrim());

        // The trim button's first press: start and end at the playhead.
        Bookmark split = new Bookmark(2_000_000, 2_000_000);
        assertTrue(split.isSplit());
        assertFalse(split.isTrim() || split.isFullLength());

        // A point at the very start is no split, and no trim either.
        Bookmark atZero = new Bookmark(0, 0);
        assertTrue(atZero.hasStartPoint());
        assertFalse(atZero.isSplit() || atZero.isTrim());

        Bookmark trim = new Bookmark(0, 5_000_000);
        assertTrue(trim.isTrim());
        assertFalse(trim.isSplit());

        // The third press clears the span back to the whole clip; the duration stays.
        trim.setDuration(9_000_000);
        trim.reset();
        assertTrue(trim.isFullLength());
        assertEquals(9_000_000, trim.getDuration());
    }

    @Test
    public void copyAndParcelKeepTheSpanButNotTheSplitState() {
        Bookmark split = new Bookmark(1_000, 1_000);
        split.setDuration(4_000);
        split.setSplitted(true);

        Bookmark copy = split.copy();
        assertEquals(1_000, copy.getStartTimestamp());
        assertEquals(1_000, copy.getEndTimestamp());
        assertEquals(4_000, copy.getDuration());
        assertFalse(copy.isSplitted());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(split, 0);
        parcel.setDataPosition(0);
        Bookmark read = parcel.readParcelable(Bookmark.class.getClassLoader());
        parcel.recycle();
        assertEquals(1_000, read.getStartTimestamp());
        assertEquals(1_000, read.getEndTimestamp());
        assertEquals(4_000, read.getDuration());
        assertTrue(read.isSplit());
        assertFalse(read.isSplitted());
    }
}
