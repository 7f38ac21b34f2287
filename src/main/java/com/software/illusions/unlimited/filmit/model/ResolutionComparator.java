/*
 * Comparator that sorts CaptureConfig.Resolution objects by width times height.
 */
package com.software.illusions.unlimited.filmit.model;

import java.util.Comparator;

// Orders resolutions by pixel count, largest first
public final class ResolutionComparator implements Comparator
{

    @Override
    public final int compare(Object first, Object second) {
        // The arguments are swapped: 1920x1080 as first against 1280x720 compares 921600 with
        // 2073600, giving a negative result.
        CaptureConfig.Resolution second2 = (CaptureConfig.Resolution)first;
        CaptureConfig.Resolution first2 = (CaptureConfig.Resolution)second;
        return Integer.compare((first2.getHeight() * first2.getWidth()), (second2.getHeight() * second2.getWidth()));
    }
}
