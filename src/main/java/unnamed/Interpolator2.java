package unnamed;

import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.util.HashMap;
import java.util.List;

/**
 * Small static helpers: linear interpolation, bitrate table entries, string joins, list picks and
 * row inflation.
 */
public final class Interpolator2
{
    private Interpolator2()
    {
    }

    /**
     * base + (end - start) * fraction. With base equal to start this is the usual lerp: end 10,
     * start 2, fraction 0.5 gives 6.
     */
    public static float interpolate(float end, float start, float fraction, float base)
    {
        return base + (end - start) * fraction;
    }

    /**
     * Stores the min..max bitrate for a format key (a frame height, or height * 60 for the 60 fps
     * variant). A key given again replaces the earlier range.
     */
    public static void putFormat(int minBitrate, int maxBitrate, HashMap<Integer, CaptureConfig.Bitrate> formats, int key)
    {
        formats.put(key, new CaptureConfig.Bitrate(minBitrate, maxBitrate));
    }

    /**
     * Same table entry as putFormat.
     */
    public static void addFormat(int minBitrate, int maxBitrate, HashMap<Integer, CaptureConfig.Bitrate> formats, int key)
    {
        putFormat(minBitrate, maxBitrate, formats, key);
    }

    /**
     * Joins the parts in order; a null part adds nothing.
     */
    public static String concat(String... parts)
    {
        StringBuilder builder = new StringBuilder();
        for (String part : parts)
        {
            if (part != null)
            {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * The message followed by the number, e.g. "read failed " and -3 give "read failed -3".
     */
    public static String concatNumber(int number, String message)
    {
        return message + number;
    }

    /**
     * The prefix followed by the code, e.g. 4 and "Camera error: " give "Camera error: 4".
     */
    public static String format(int code, String prefix)
    {
        return prefix + code;
    }

    /**
     * The element count positions from the end: 1 is the last one.
     */
    public static <T> T getFromEnd(int count, List<T> list)
    {
        return list.get(list.size() - count);
    }

    /**
     * The element at a 1-based position: 1 is the first one.
     */
    public static <T> T pick(int position, List<T> list)
    {
        return list.get(position - 1);
    }

    /**
     * The codes 1..count of an int-coded choice, 0 being kept for "none": 4 gives {1, 2, 3, 4}.
     */
    public static int[] values(int count)
    {
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
        {
            values[i] = i + 1;
        }
        return values;
    }

    public static View inflate(ViewGroup parent, int layoutResId, ViewGroup root, boolean attachToRoot)
    {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, root, attachToRoot);
    }
}
