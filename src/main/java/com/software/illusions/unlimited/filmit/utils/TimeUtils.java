package com.software.illusions.unlimited.filmit.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats durations given in milliseconds. Negative values are shown with a leading minus, so a
 * countdown that runs past zero stays readable.
 */
public final class TimeUtils
{
    private TimeUtils()
    {
    }

    /**
     * "HH:MM:SS", or "MM:SS" when truncateEmptyHours is set and the hours are zero. For example,
     * 3 725 000 ms gives "01:02:05" and 65 000 ms gives "01:05" (truncated) or "00:01:05".
     */
    public static String convertMillisecondsToTimeString(long millis, boolean truncateEmptyHours)
    {
        String sign = millis < 0 ? "-" : "";
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.abs(millis));
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (truncateEmptyHours && hours == 0)
        {
            return sign + String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        return sign + String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * "MM:SS" with the minutes not wrapped at an hour, as a match clock shows a period: 5 400 000
     * ms gives "90:00".
     */
    public static String convertMillisecondsToPeriodTimeString(long millis)
    {
        String sign = millis < 0 ? "-" : "";
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.abs(millis));
        return sign + String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
