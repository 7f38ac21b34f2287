/*
 * Recreates OverlayAnimation objects and arrays from a Parcel, with a code chosen when the creator
 * is built.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayAnimation;

/**
 * Parcelable.Creator selected by code. Code 3 creates OverlayAnimation.
 */
public final class ParcelableCreator implements Parcelable.Creator
{
    public final int code;

    public ParcelableCreator(int code)
    {
        this.code = code;
    }

    @Override
    public Object createFromParcel(Parcel in)
    {
        switch (code)
        {
            case 3:
            // Code 3 and every other code fall through to the same branch, so the code never
            // changes what is created.
            default:
                return new OverlayAnimation(in);
        }
    }

    @Override
    public Object[] newArray(int size)
    {
        switch (code)
        {
            case 3:
            default:
                return new OverlayAnimation[size];
        }
    }
}
