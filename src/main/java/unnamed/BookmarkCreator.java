/*
 * Rebuilds Bookmark objects through the Bookmark parcel constructor and makes arrays of the
 * requested size for them; the type code is kept in a field that neither method reads.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;

/**
 * Parcel creator of Bookmark (type 0).
 */
public final class BookmarkCreator implements Parcelable.Creator<Bookmark> {
    public final int type;

    public BookmarkCreator(int type) {
        this.type = type;
    }

    @Override
    public final Bookmark createFromParcel(Parcel in) {
        return new Bookmark(in);
    }

    @Override
    public final Bookmark[] newArray(int size) {
        return new Bookmark[size];
    }
}
