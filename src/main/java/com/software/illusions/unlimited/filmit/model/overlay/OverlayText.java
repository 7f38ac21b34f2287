/*
 * Turns a text overlay's settings into a bitmap and paces which lines appear over successive
 * frames. renderText measures lines with one shared TextPaint and wraps any line wider than the
 * video width at word boundaries. It then sizes a bitmap to fit, paints the background, and draws
 * each line with an optional shadow and outline, also writing size from the measured width plus
 * scale. With linesLimit above zero, prepareNextFrame pages through the text one block of lines at
 * a time, holds each block for a reading time, and hides the overlay after the last block. In
 * ticker mode the text is joined into one line whose x position moves left on each render until it
 * has scrolled past its own width.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import unnamed.FrameUpdateTask;
import unnamed.GalleryScanTask;
import unnamed.HudHideRunnable;

public class OverlayText extends OverlayImage {

    public static final String WORD_DIVIDER      = " ";
    public static final String LINE_DIVIDER      = "\n";
    /**
     * Zero turns paging off: getLines returns every line and prepareNextFrame skips the reading
     * clock.
     */
    public static final int    DEFAULT_LINES_LIMIT = 0;
    public static final int    LINES_LIMIT_MAX     = 30;
    public static final int    LINES_LIMIT_STEP  = 1;
    public static final int    LINES_LIMIT_MIN     = 0;
    public static final float  FONT_SIZE_MAX       = 99.f;
    public static final float  FONT_SIZE_DEFAULT  = 40.f;
    public static final float  FONT_SIZE_MIN       = 5.f;
    public static final float  FONT_SIZE_STEP        = 1.f;
    public static final String FONT_FAMILY_DEFAULT = "sans-serif";
    public static final int    TICKER_SPEED_DEFAULT  = 2;
    public static final int    TICKER_SPEED_MAX      = 10;
    public static final int    TICKER_SPEED_MIN      = 1;
    public static final int    TICKER_SPEED_STEP     = 1;
    public static final float  BACKGROUND_TRANSPARENCY_MAX       = 1.f;
    public static final float  BACKGROUND_TRANSPARENCY_MIN  = 0.f;
    public static final float  BACKGROUND_TRANSPARENCY_STEP  = 0.1f;

    /**
     * Converts between the 0..1 transparency used by the UI and the 0..255 alpha stored in
     * backgroundColor.
     */
    public static final float ALPHA_MAX = 255.f;

    /**
     * A textDuration equal to this means reading time is derived from the word count at
     * WORD_READ_TIME per word.
     */
    private static final float DEFAULT_TEXT_DURATION = 0f;

    /**
     * Milliseconds per word, so five words give 3000 ms of reading time.
     */
    public static final  int WORD_READ_TIME = 600;
    private static final int ONE_SECOND     = 1000;

    /**
     * Stroke width of the outline pass, also used to bound the shadow offset.
     */
    private static final int OUTLINE_PX = ResourcesUtils.getDimen(R.dimen.text_outline);

    @Getter
    @Setter
    protected       String  text;
    @Getter
    @Setter
    protected       float   fontSize;
    @Getter
    @Setter
    protected       int     fontColor;
    //color of background (text background)
    @Getter
    @Setter
    protected       int     backgroundColor;
    //how many lines we need to display in one frame
    @Getter
    @Setter
    protected       int     linesLimit;
    /**
     * Shared by every render and by OverlayTimer when it composites the text bitmap, so renderText
     * sets each property it needs before drawing.
     */
    protected final transient TextPaint textPaint = new TextPaint();
    @Setter
    protected       String  fontFamily;
    @Setter
    protected int  fontStyle;
    @Setter
    protected int  align;
    @Setter
    protected int  tickerSpeed;
    /**
     * Added to the measured width ratio when renderText writes size; setSize accumulates the
     * user's size changes here.
     */
    @Getter
    @Setter
    protected float    scale;
    @Getter
    @Setter
    protected int      outlineColor;
    /**
     * Seconds; zero means the duration comes from the word count.
     */
    @Getter
    @Setter
    protected float    textDuration;
    @Getter
    @Setter
    protected boolean  underlined;
    @Getter
    @Setter
    protected boolean  shadow;
    @Getter
    @Setter
    private   boolean  ticker;
    /**
     * Paging state for linesLimit mode: start of the current block in ms (0 means not started),
     * index of the next line to show, the block's reading time in ms, and whether the text has run
     * out.
     */
    private   transient long startReadingTime;
    private   transient int  currentLine;
    private   transient int  timeToRead;
    private   transient boolean endRead;
    /**
     * X position in pixels where ticker text is drawn; setting it to the resolution width starts
     * the text at the right edge.
     */
    private   transient int  tickerPosition;

    @Override
    public boolean changeVisibility(boolean visible, boolean forceFeature) {
        // resolution is only filled on the first render, hence the null check; hiding a ticker
        // rewinds it so the next show scrolls in from the right.
        if (!visible && ticker && resolution != null) {
            tickerPosition = resolution.getWidth();
        }
        return super.changeVisibility(visible, forceFeature);
    }

    /**
     * Paging counters and the ticker position are transient and are not copied.
     */
    public OverlayText copy(OverlayText dest) {
        super.copy(dest);
        dest.setText(getText());
        dest.setFontSize(getFontSize());
        dest.setFontColor(getFontColor());
        dest.setBackgroundColor(getBackgroundColor());
        dest.setLinesLimit(getLinesLimit());
        dest.setFontFamily(getFontFamily());
        dest.setFontStyle(getFontStyle());
        dest.setAlign(getAlign());
        dest.setUnderlined(underlined);
        dest.setTicker(ticker);
        dest.setTickerSpeed(tickerSpeed);
        dest.setScale(scale);
        dest.setShadow(shadow);
        dest.setOutlineColor(outlineColor);
        dest.setTextDuration(textDuration);
        return dest;
    }

    /**
     * Paint.Align ordinals run LEFT=0, CENTER=1, RIGHT=2; anything else reads as LEFT.
     */
    public int getAlign() {
        if (align < Paint.Align.LEFT.ordinal() || align > Paint.Align.RIGHT.ordinal()) {
            return Paint.Align.LEFT.ordinal();
        }
        return align;
    }

    public float getBackgroundTransparency() {
        // Alpha 128 gives 128/255 ≈ 0.502 before MathUtils.round is applied with 1.
        return MathUtils.round(((float) Color.alpha(backgroundColor)) / ALPHA_MAX, 1);
    }

    @Override
    public long getDuration() {
        // Words are counted by splitting on single spaces, so "a b\nc d" yields 3 parts and 1800
        // ms; a textDuration of 2.5 gives 2500 ms.
        return Float.compare(textDuration, DEFAULT_TEXT_DURATION) == 0
                ? (text.split(WORD_DIVIDER).length * WORD_READ_TIME)
                : (long) (textDuration * ONE_SECOND);
    }

    public String getFontFamily() {
        // Null or empty family falls back to sans-serif.
        if (TextUtils.isEmpty(fontFamily)) {
            return FONT_FAMILY_DEFAULT;
        }
        return fontFamily;
    }

    public int getFontStyle() {
        // Typeface styles run NORMAL=0 to BOLD_ITALIC=3; anything else reads as NORMAL.
        if (fontStyle < Typeface.NORMAL || fontStyle > Typeface.BOLD_ITALIC) {
            return Typeface.NORMAL;
        }
        return fontStyle;
    }

    public List<String> getLines(boolean visible) {
        if (ticker) {
            // Ticker text is always a single line with newlines turned into spaces.
            ArrayList<String> lines = new ArrayList<>(1);
            lines.add(text.replace(LINE_DIVIDER, WORD_DIVIDER));
            return lines;
        }
        List<String> lines;
        if (linesLimit > 0) {
            int lastIndex = currentLine + linesLimit;
            if (currentLine >= text.split(LINE_DIVIDER).length) {
                lines = Collections.emptyList();
            }
            else {
                lines = Arrays.asList(Arrays.copyOf(text.split(LINE_DIVIDER), text.split(LINE_DIVIDER).length))
                              .subList(currentLine, lastIndex >= text.split(LINE_DIVIDER).length
                                                    ? text.split(LINE_DIVIDER).length
                                                    : lastIndex);
            }
        }
        else {
            lines = Arrays.asList(text.split(LINE_DIVIDER));
        }
        return lines;
    }

    public int getTickerSpeed() {
        // Zero is treated as unset and replaced by the default, which is also stored.
        if (tickerSpeed == 0) {
            tickerSpeed = TICKER_SPEED_DEFAULT;
        }
        return tickerSpeed;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    @Override
    public void prepareNextFrame(boolean visible) {
        super.prepareNextFrame(visible);
        // Ticker mode queues a FrameUpdateTask through FilmItApp.runAsync on every frame; the
        // paging logic below does not apply.
        if (ticker) {
            FilmItApp.runAsync(new FrameUpdateTask(visible, 2, this));
        }
        else if (linesLimit > 0) {
            // While the overlay is hidden all paging state is cleared, so the next show starts at
            // the first line.
            if (!isVisible()) {
                startReadingTime = 0;
                timeToRead = 0;
                currentLine = 0;
                endRead = false;
            }
            else if (!visible) {
                currentLine = 0;
                if (endRead) {
                    endRead = false;
                }
            }
            else if (!endRead) {
                List<String> lines = getLines(visible);
                // First frame of a block: start the clock, set its reading time, and move
                // currentLine past the block. With textDuration 0 and a block "one two" / "three",
                // 3 words give 1800 ms; a nonzero textDuration gives each block the full duration.
                if (startReadingTime == 0) {
                    startReadingTime = System.currentTimeMillis();
                    int linesSize;
                    if (Float.compare(textDuration, DEFAULT_TEXT_DURATION) != 0) {
                        linesSize = (int) (textDuration * ONE_SECOND);
                    }
                    else {
                        int wordsCount = 0;
                        for (String line : lines) {
                            wordsCount += line.split(WORD_DIVIDER).length;
                        }
                        linesSize = WORD_READ_TIME * wordsCount;
                    }
                    timeToRead = linesSize;
                    currentLine = currentLine + lines.size();
                }
                else {
                    // Because currentLine was advanced when the block started, lines here is
                    // already the following block; an empty list means the text is used up.
                    if ((System.currentTimeMillis() - startReadingTime) >= timeToRead) {
                        if (lines.isEmpty()) {
                            endRead = true;
                        }
                        else {
                            // Zeroing the clock makes the next frame start the following block.
                            startReadingTime = 0;
                            FilmItApp.runAsync(new GalleryScanTask(2, this, lines, visible));
                        }
                    }
                }
            }
            else {
                // startReadingTime still holds the last block's start, so this fires on the frame
                // after endRead is set and hides the overlay with force.
                if ((System.currentTimeMillis() - startReadingTime) >= timeToRead) {
                    startReadingTime = 0;
                    changeVisibility(false, true);
                }
            }
        }
    }

    @Override
    public void remove() {
        // The HudHideRunnable is queued before the parent removal runs.
        FilmItApp.runAsync(new HudHideRunnable(this, 7));
        super.remove();
    }

    public Bitmap renderText(boolean visible) {
        return renderText(getLines(visible), visible);
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        setFontSize(FONT_SIZE_DEFAULT);
        setFontColor(Color.WHITE);
        setBackgroundColor(ResourcesUtils.getColor(R.color.semi_transparent_black));
        // Re-applies the alpha through getBackgroundTransparency, so the stored alpha becomes the
        // rounded transparency times 255.
        updateBackgroundTransparency(backgroundColor);
        setLinesLimit(DEFAULT_LINES_LIMIT);
        timeToRead = 0;
        currentLine = 0;
        startReadingTime = 0;
        endRead = false;
        setFontFamily(FONT_FAMILY_DEFAULT);
        setFontStyle(Typeface.NORMAL);
        setAlign(Paint.Align.LEFT.ordinal());
        setUnderlined(false);
        setTicker(false);
        setTickerSpeed(TICKER_SPEED_DEFAULT);
        // Zero scale lets size follow the measured text width alone.
        setScale(0);
        setShadow(false);
        setOutlineColor(Color.WHITE);
        setTextDuration(DEFAULT_TEXT_DURATION);
    }

    public void setBackgroundTransparency(float transparency) {
        // The cast truncates: 0.5 gives alpha 127, not 128.
        backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, (int) (transparency * ALPHA_MAX));
    }

    @Override
    public void setSize(float size) {
        // the change against the current size is kept in scale, which renderText adds on top
        scale = size - this.size + scale;
        // Example: size 0.6, scale 0, new size 0.8 leaves scale 0.2, and the next render sets size
        // to its measured ratio plus 0.2.
        super.setSize(size);
    }

    public void updateBackgroundTransparency(int color) {
        // Keeps the current transparency while taking the RGB from color: at 0.5 the new color
        // gets alpha 127.
        int alpha = (int) (ALPHA_MAX * getBackgroundTransparency());
        backgroundColor = ColorUtils.setAlphaComponent(color, alpha);
    }

    public void validateSize() {
        // Size is kept within 0..2.
        if (size > 2.f) {
            size = 2.f;
        }
        else {
            if (size < 0.f) {
                size = 0.f;
            }
        }
    }

    public Bitmap renderText(List<String> lines, boolean visible) {
        if (resolution == null) {
            // The video resolution bounds the wrapping width and, through its shorter side, the
            // size ratio.
            resolution = FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo().getResolution();
        }

        int maxWidth = resolution.getWidth();

        // Font size is in dp and is converted to pixels for the paint.
        textPaint.setTextSize(ResourcesUtils.convertDpToPx(fontSize));
        textPaint.setAntiAlias(true);
        textPaint.setColor(fontColor);
        textPaint.setTextAlign(Paint.Align.values()[align]);
        textPaint.setUnderlineText(underlined);
        textPaint.setTypeface(Typeface.create(fontFamily, fontStyle));
        textPaint.setStyle(Paint.Style.FILL);

        // Horizontal padding on each side of a line, doubled for the bold styles.
        int offset = ResourcesUtils.getDimen(R.dimen.offset_small);
        if (fontStyle == Typeface.BOLD || fontStyle == Typeface.BOLD_ITALIC) {
            offset *= 2;
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so this is the full ascent-to-descent height.
        int lineHeight = (int) (fontMetrics.descent - fontMetrics.ascent);

        ArrayList<String> revealTextLines = new ArrayList<>();
        int               maxWidthSoFar   = 0;
        int totalHeight   = 0;
        int padding = 0;
        // The ticker bitmap spans the full frame width; padding keeps the text width plus both
        // offsets and later decides when the text has left the screen.
        if (ticker) {
            revealTextLines.addAll(lines);
            padding = 2 * offset + (int) (textPaint.measureText(lines.get(0)) + 0.5f);
            maxWidthSoFar = maxWidth;
            totalHeight = totalHeight + lineHeight;
        }
        else {
            for (String line : lines) {
                totalHeight = totalHeight + lineHeight;
                // padding is reused as the current line's width including both offsets.
                padding = 2 * offset + (int) (textPaint.measureText(line) + 0.5f);
                if (padding > maxWidth) {
                    // Greedy wrap: each word is added with a trailing space until the next would
                    // pass maxWidth. With maxWidth 100, space 5 and words of 40, the first two
                    // fill 90, the third needs 135 and starts a new line.
                    String[] words = line.split(WORD_DIVIDER);
                    if (words.length > 1) {
                        String revalLine  = "";
                        int    spaceSize  = (int) (textPaint.measureText(WORD_DIVIDER) + 0.5f);
                        int    revalWidth = 0;
                        for (String word : words) {
                            int wordSize = (int) (textPaint.measureText(word) + 0.5f);
                            if (wordSize + spaceSize + revalWidth <= maxWidth) {
                                revalLine += word + WORD_DIVIDER;
                                revalWidth += wordSize + spaceSize;
                            }
                            else {
                                int revalLineWidth = (int) (textPaint.measureText(revalLine) + 0.5f);
                                if (revalLineWidth > padding) {
                                    padding = revalLineWidth;
                                }
                                revealTextLines.add(revalLine);
                                // The first piece of a wrapped line was already counted above;
                                // each flush adds another line of height.
                                totalHeight += lineHeight;
                                revalLine = word + WORD_DIVIDER;
                                revalWidth = wordSize + spaceSize;
                            }
                        }
                        if (!TextUtils.isEmpty(revalLine)) {
                            revealTextLines.add(revalLine);
                            int revalLineWidth = (int) (textPaint.measureText(revalLine) + 0.5f);
                            if (revalLineWidth > padding) {
                                padding = revalLineWidth;
                            }
                        }
                        else {
                            totalHeight -= lineHeight;
                        }
                    }
                    else {
                        // A single word wider than the frame is kept whole and cut off by the
                        // width cap below.
                        revealTextLines.add(line);
                    }
                }
                else {
                    revealTextLines.add(line);
                }
                if (padding > maxWidthSoFar) {
                    maxWidthSoFar = padding;
                }
            }
        }
        // Bitmap width is the widest line, capped at the resolution width.
        int youRImaxWidth = maxWidthSoFar > maxWidth ? maxWidth : maxWidthSoFar;
        // Gap between lines is 5% of line height: lineHeight 60 gives 3, so three lines need 180 +
        // 6 = 186 px.
        int    bSpacing       = (int) (0.05f * lineHeight);
        int    youRIIHeight   = (revealTextLines.size() - 1) * bSpacing;
        int    youRIIIHeight  = youRIIHeight + totalHeight;
        // Size is the bitmap width over the shorter video side, so 540 px on a 1920x1080 frame
        // gives 0.5 before scale is added and the result clamped.
        float maxWidthf   = ((float) youRImaxWidth) / ((float) Math.min(resolution.getWidth(), resolution.getHeight()));
        float heightRatio = MathUtils.round(maxWidthf, 2);
        size = heightRatio + scale;
        validateSize();
        Bitmap bmp    = Bitmap.createBitmap(youRImaxWidth, youRIIIHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The shared background drawable is recoloured, with square corners for a ticker; a
        // drawable of another type is drawn unchanged.
        Drawable background = ResourcesUtils.getDrawable(R.drawable.back_text_overlay);
        if (background instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) background;
            shape.setColor(backgroundColor);
            shape.setCornerRadius(ticker ? 0.f : ResourcesUtils.getDimen(R.dimen.offset_small));
        }
        background.setBounds(0, 0, youRImaxWidth, youRIIIHeight);
        background.draw(canvas);
        if (ticker) {
            // Hidden tickers rewind to the right edge; once the text sits at least its full width
            // left of zero the overlay hides; otherwise it steps left by the ticker speed unless a
            // transition is running.
            if (!visible) {
                tickerPosition = resolution.getWidth();
            }
            else if (tickerPosition < 0 && Math.abs(tickerPosition) >= padding) {
                changeVisibility(false, true);
            }
            else if (!isTransitionActive()) {
                tickerPosition -= getTickerSpeed();
            }
        }
        else if (Paint.Align.values()[align] == Paint.Align.CENTER) {
            // With centre or right alignment, Paint draws around or ending at x, so offset becomes
            // the midpoint or the right edge minus the padding.
            offset = youRImaxWidth / 2;
        }
        else if (Paint.Align.values()[align] == Paint.Align.RIGHT) {
            offset = youRImaxWidth - offset;
        }
        // lineBottom is each line's bottom edge; the baseline sits one descent above it.
        int lineBottom = lineHeight;
        for (Iterator<String> iter = revealTextLines.iterator(); iter.hasNext();) {
            String txt = iter.next();
            int counter = lineBottom - (int) (textPaint.descent() + 0.5f);
            if (shadow) {
                // The black shadow is shifted down by the smaller of 5% of the bitmap height and
                // twice OUTLINE_PX, and right by half that except in ticker mode.
                int shadowRadiusAndOffset = Math.min((int) (youRIIIHeight * 0.05f), OUTLINE_PX * 2);
                textPaint.setColor(Color.BLACK);
                textPaint.setStrokeWidth(0);
                textPaint.setStyle(Paint.Style.FILL);
                //shadow
                canvas.drawText(txt, ticker ? tickerPosition : offset + ((float) shadowRadiusAndOffset) / 2, counter + shadowRadiusAndOffset, textPaint);
            }
            // The fill pass restores colour and stroke after the shadow pass.
            textPaint.setColor(fontColor);
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(txt, ticker ? tickerPosition : (float) offset, (float) counter, textPaint);
            // The outline is stroked over the fill only when outlineColor is nonzero and differs
            // from the font colour, so the default white outline on white text is skipped.
            if (outlineColor != 0 && fontColor != outlineColor) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth((float)OUTLINE_PX);
                textPaint.setColor(outlineColor);
                int i2 = ticker ? tickerPosition : offset;
                canvas.drawText(txt, (float) i2, (float) counter, textPaint);
            }
            // Each next line sits one line height plus the gap lower.
            lineBottom = lineBottom + (lineHeight + bSpacing);
        }
        return bmp;
    }
}
