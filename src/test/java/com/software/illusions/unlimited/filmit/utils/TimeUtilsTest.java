/*
 * Pins the strings TimeUtils makes from milliseconds. In clock strings the boolean argument drops
 * a zero hour field. Period strings put everything above a minute into the minutes field.
 */
package com.software.illusions.unlimited.filmit.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void clockStrings() {
        // 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s.
        assertEquals("01:02:05", TimeUtils.convertMillisecondsToTimeString(3_725_000, true));
        // 65,999 ms gives 01:05, so the leftover 999 ms are cut off, not rounded up.
        assertEquals("01:05", TimeUtils.convertMillisecondsToTimeString(65_999, true));
        assertEquals("00:01:05", TimeUtils.convertMillisecondsToTimeString(65_000, false));
        // Hours do not wrap at a day.
        assertEquals("24:00:00", TimeUtils.convertMillisecondsToTimeString(86_400_000, true));
        assertEquals("-00:05", TimeUtils.convertMillisecondsToTimeString(-5_000, true));
    }

    @Test
    public void periodStringsKeepCountingMinutesPastAnHour() {
        // 5,400,000 ms is 90 minutes, and all of them stay in the minutes field.
        assertEquals("90:00", TimeUtils.convertMillisecondsToPeriodTimeString(5_400_000));
        assertEquals("00:59", TimeUtils.convertMillisecondsToPeriodTimeString(59_000));
        assertEquals("-01:00", TimeUtils.convertMillisecondsToPeriodTimeString(-60_000));
    }
}
