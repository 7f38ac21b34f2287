package com.software.illusions.unlimited.filmit.utils;

/**
 * Capture timestamps in microseconds on the System.nanoTime clock, the clock MediaCodec and
 * AudioRecord use, so they can be compared with buffer presentation times.
 */
public final class TimestampUtils
{
    private TimestampUtils()
    {
    }

    public static long getTimestampUs()
    {
        return System.nanoTime() / 1000L;
    }
}
