/*
 * Progress is the number of steps up from the minimum, and getCount is the number of steps across
 * the range. So the last progress value returns the maximum itself.
 */
package com.software.illusions.unlimited.filmit.utils.quantizer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The slider ranges the image settings use, mapped to progress and back. */
public class ValueQuantizerTest {

    @Test
    public void floatAndIntegerRangesMapToProgressAndBack() {
        ValueQuantizerFloat contrast = new ValueQuantizerFloat(0, 1, 0.01f);
        // (1 − 0) / 0.01 gives 100 steps.
        assertEquals(100, contrast.getCount());
        assertEquals(29, contrast.toProgress(0.29f));
        assertEquals(0.29f, (float) contrast.fromProgress(29), 0f);

        ValueQuantizerFloat vibrance = new ValueQuantizerFloat(-1, 1, 0.01f);
        // 0 lies (0 − (−1)) / 0.01 = 100 steps above −1.
        assertEquals(100, vibrance.toProgress(0f));
        assertEquals(-1f, (float) vibrance.fromProgress(0), 0f);

        ValueQuantizerFloat gamma = new ValueQuantizerFloat(0, 5, 0.01f);
        assertEquals(5f, (float) gamma.fromProgress(gamma.getCount()), 0f);

        ValueQuantizerInteger iso = new ValueQuantizerInteger(100, 3200, 50);
        // (3200 − 100) / 50 = 62 steps.
        assertEquals(62, iso.getCount());
        // 1600 lies (1600 − 100) / 50 = 30 steps above 100.
        assertEquals(30, iso.toProgress(1600));
        assertEquals(3200, iso.fromProgress(iso.getCount()));

        ValueQuantizerInteger ev = new ValueQuantizerInteger(-6, 6, 1);
        // Progress 12 is −6 + 12 × 1 = 6.
        assertEquals(0, ev.toProgress(-6));
        assertEquals(6, ev.fromProgress(12));
    }
}
