/*
 * Runs ViewUtils under Robolectric against real View objects. It covers visibility setters given
 * varargs that contain null, spans for every match of a word, and sizing a preview placeholder
 * inside a fixed display configuration. Each test builds its views from the application context
 * and checks only the state that results.
 */
package com.software.illusions.unlimited.filmit.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void visibilityHelpersSkipMissingViews() {
        Context context = RuntimeEnvironment.getApplication();
        View a = new View(context);
        View b = new View(context);
        // Passing false gives GONE, not INVISIBLE. The null in the middle is passed over, and b
        // after it is still hidden.
        ViewUtils.visible(false, a, null, b);
        assertEquals(View.GONE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
        ViewUtils.visible(true, a);
        assertEquals(View.VISIBLE, a.getVisibility());
        // invisible() takes varargs too, and the trailing null is ignored.
        ViewUtils.invisible(a, null);
        assertEquals(View.INVISIBLE, a.getVisibility());
        assertFalse(ViewUtils.isVisible(a));
        // A null view counts as not visible instead of throwing.
        assertFalse(ViewUtils.isVisible(null));
    }

    @Test
    public void colorizeMarksEveryOccurrence() {
        // Two matches give two colour spans and, because the flag is true, two bold spans.
        Spannable text = ViewUtils.colorize("Pro or Pro", "Pro", 0xff00ff00, true);
        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, colors.length);
        // The second "Pro" starts after the seven characters of "Pro or ".
        assertEquals(7, text.getSpanStart(colors[1]));
        assertEquals(0xff00ff00, colors[0].getForegroundColor());
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(2, styles.length);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        // An empty search word and a word that never occurs both leave the text with no span at
        // all.
        assertEquals(0, ViewUtils.colorize("Pro", "", 1, false).getSpans(0, 3, Object.class).length);
        assertEquals(0, ViewUtils.colorize("Pro", "Lite", 1, false).getSpans(0, 3, Object.class).length);
    }

    /** The preview placeholder gets the capture frame (16:9 by default) fitted into the display. */
    @Test
    @Config(qualifiers = "w400dp-h800dp-port-mdpi")
    public void previewPlaceholderFitsTheCaptureFrame() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        View center = new View(context);
        root.addView(center, new FrameLayout.LayoutParams(1, 1));

        // At mdpi 400 dp is 400 px. Filling the width gives a height of 400 × 16 / 9 = 711.1,
        // which lands on 711.
        ViewUtils.adaptCameraPreviewSize(root, center, 0);
        assertEquals(400, center.getLayoutParams().width);
        assertEquals(711, center.getLayoutParams().height);

        // A cutout of 200 px leaves 600 px of height: the frame is then fitted by height.
        ViewUtils.adaptCameraPreviewSize(root, center, 200);
        // Fitted by height, the width is 600 × 9 / 16 = 337.5, which lands on 338.
        assertEquals(338, center.getLayoutParams().width);
        assertEquals(600, center.getLayoutParams().height);

        // With this tag the placeholder wraps its content instead of getting a computed width.
        center.setTag(ViewUtils.TAG_WRAP_CONTENT);
        ViewUtils.adaptCameraPreviewSize(root, center, 0);
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, center.getLayoutParams().width);
    }
}
