package unnamed;

import android.text.TextUtils;

import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;

import java.util.Comparator;

/**
 * Orderings used by the lists, selected by code:
 * 2 library files within a date, newest first;
 * 3 library date groups ("yyyy.MM.dd"), newest first, "undefined" last;
 * 4 overlays by index, ascending;
 * 5 RTMP destinations by name, case-insensitive.
 */
public final class OverlayComparator implements Comparator
{
    public static final String UNDEFINED_DATE = "undefined";

    public final int code;

    public OverlayComparator(int code)
    {
        this.code = code;
    }

    @Override
    public int compare(Object first, Object second)
    {
        switch (code)
        {
            case 2:
            {
                LibraryFragment.MediaFile a = (LibraryFragment.MediaFile) first;
                LibraryFragment.MediaFile b = (LibraryFragment.MediaFile) second;
                // Display names are "<event>_<HH:mm:ss>", so this keeps each event together and
                // puts the latest file of an event first. The id breaks ties.
                int result = compareText(b.displayName, a.displayName);
                return result != 0 ? result : Long.compare(b.id, a.id);
            }
            case 3:
            {
                String a = (String) first;
                String b = (String) second;
                boolean aUndefined = UNDEFINED_DATE.equals(a);
                boolean bUndefined = UNDEFINED_DATE.equals(b);
                if (aUndefined || bUndefined)
                {
                    return Boolean.compare(aUndefined, bUndefined);
                }
                return compareText(b, a);
            }
            case 4:
            {
                return Integer.compare(((Overlay) first).getIndex(), ((Overlay) second).getIndex());
            }
            default:
            {
                String a = ((CaptureConfig) first).getName();
                String b = ((CaptureConfig) second).getName();
                return compareText(a == null ? null : a.toLowerCase(), b == null ? null : b.toLowerCase());
            }
        }
    }

    /**
     * Null or empty text sorts before any other text.
     */
    private static int compareText(String a, String b)
    {
        boolean aEmpty = TextUtils.isEmpty(a);
        boolean bEmpty = TextUtils.isEmpty(b);
        if (aEmpty || bEmpty)
        {
            return Boolean.compare(!aEmpty, !bEmpty);
        }
        return a.compareTo(b);
    }
}
