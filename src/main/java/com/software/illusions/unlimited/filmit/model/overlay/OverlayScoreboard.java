/*
 * Turns team names, scores, period and a countdown clock into a two-row table bitmap for the
 * leaderboard overlay. toTable fills the cells from the fields and the lazily made Timer.
 * renderText measures the cells, widens each column to its widest cell and paints the text.
 * prepareNextFrame advances a running timer and queues a GraphicUpdateTask whenever the timer
 * reports a passed period.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TimeUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

public class OverlayScoreboard extends OverlayLeaderboard {

    public static final float FONT_SIZE_DEFAULT = 14f;

    private static final int ROWS_LIMIT_DEFAULT = 2;
    @Getter @Setter private BoardType boardType;
    @Getter @Setter private String home;
    @Getter @Setter private int scoreHome;
    @Getter @Setter private String guest;
    @Getter @Setter private int scoreGuest;
    @Getter @Setter private int periods;
    @Getter @Setter private int period;
    @Getter @Setter private int time; // in seconds
    /**
     * Transient and not copied; getTimer builds it on demand from time.
     */
    private transient Timer timer;

    public Timer getTimer() {
        if(null == timer) {
            // Lazy creation through reset(), which seeds the timer with the current time value in
            // seconds.
            reset();
        }

        return timer;
    }

    /**
     * Board type handle method
     * @param scoreHome Indicates that score is for home team
     * @param points Count of additional points
     */
    public void apply(final boolean scoreHome, final int points) {
        // Points are added as given with no bounds, so a negative value lowers the score.
        if(scoreHome) {
            this.scoreHome += points;
        } else {
            this.scoreGuest += points;
        }
    }

    /**
     * Toggle timer pause state
     * @return Pause state
     */
    public boolean changeState() {
        // Uses the field directly, so getTimer() must have created the timer first.
        return timer.changeState();
    }

    public OverlayScoreboard copy(final OverlayScoreboard scoreboard) {
        super.copy(scoreboard);

        // The timer is left out, so the copy builds its own from time on first use.
        scoreboard.boardType = boardType;
        scoreboard.home = home;
        scoreboard.scoreHome = scoreHome;
        scoreboard.guest = guest;
        scoreboard.scoreGuest = scoreGuest;
        scoreboard.periods = periods;
        scoreboard.period = period;
        scoreboard.time = time;

        return scoreboard;
    }

    /**
     * Get requested score
     * @param side SIDE where score is requested
     * @return Requested score
     */
    public int get(final boolean side) {
        return side ? scoreHome : scoreGuest;
    }

    @Override
    public void prepareNextFrame(final boolean allowPreparePush) {
        super.prepareNextFrame(allowPreparePush);

        timer = getTimer();

        // Checked every frame; a paused timer, or one whose period has not passed, leaves the
        // board untouched.
        if(!timer.isPaused() && timer.isPeriodPassed()) {
            timer.handleTimeChange();

            FilmItApp.runAsync(new GraphicUpdateTask(this, 2));
        }
    }

    @Override
    public Bitmap renderText(final CaptureConfig.Resolution resolution) {
        final int padding = ResourcesUtils.getDimen(R.dimen.offset_small);

        textPaint.setTextSize(ResourcesUtils.convertDpToPx(fontSize));
        textPaint.setAntiAlias(true);
        textPaint.setColor(fontColor);
        textPaint.setTypeface(Typeface.create(fontFamily, fontStyle));

        // Row height runs from ascent to descent of the font configured just above.
        int rowHeight = (int)(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);

        rows = rowsLimit;

        // Rows plus top and bottom padding plus an 8% gap between rows; with rowHeight 40, padding
        // 8 and 2 rows this is 80 + 16 + 3 = 99.
        int bitmapHeight = rows * rowHeight + padding * 2 + (int)(rowHeight * 0.08f) * (rows - 1);
        int bitmapWidth = 0;
        // Bottom of the first row; text is later drawn one descent above it.
        int lastY = rowHeight + padding;
        int lastX = 0;
        // Indexed by cell.getJ(), so every column index must be below columns.
        int maxWidth[] = new int[columns];

        Arrays.fill(maxWidth, 0);

        // Measure cells and find the widest equally wide cell of each column
        for(final TableCell cell : cells) {
            // Calculate cell text data
            cell.measure(textPaint, padding, true);

            // Weight type 2: equally wide cells
            if(2 == cell.getWeightType()) {
                final int width = cell.getWidth();

                if(width > maxWidth[cell.getJ()]) {
                    maxWidth[cell.getJ()] = width;
                }
            }
        }

        // Apply width size to equally wide cells
        int previousIndex = 0;

        for(final TableCell cell : cells) {
            if(previousIndex != cell.getI()) {
                previousIndex++;
            }

            if(2 == cell.getWeightType()) {
                // Every weight-type-2 cell in a column takes that column's widest width, which
                // lines the rows up.
                cell.setWidth(maxWidth[cell.getJ()]);
            }
        }

        // Calculate bitmap width
        for(int y = 0; y < columns; y++) {
            bitmapWidth += cells.get(y).getWidth();
        }

        if(!hasImage()) {
            setMarginX(padding * 2f / resolution.getWidth());
            setMarginY(padding * 2f / resolution.getHeight());
        }

        // Overlay size is the bitmap's share of the frame width, rounded to two decimals, plus
        // scale; 300 px on a 1920 px frame gives 0.16 + scale.
        size = MathUtils.round(bitmapWidth * 1f / resolution.getWidth(), 2) + scale;

        validateSize();

        final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Drawable background = ResourcesUtils.getDrawable(R.drawable.back_text_overlay);

        // Only a GradientDrawable takes the background color and corner radius; any other drawable
        // is drawn as loaded.
        if(background instanceof GradientDrawable) {
            final GradientDrawable drawable = (GradientDrawable) background;

            drawable.setColor(backgroundColor);
            drawable.setCornerRadius(ResourcesUtils.getDimen(R.dimen.offset_small));
        }

        background.setBounds(0, 0, bitmapWidth, bitmapHeight);
        background.draw(canvas);

        previousIndex = 0;

        for(int y=0; y < cells.size(); y++) {
            final TableCell cell = cells.get(y);

            // Reset x
            if(previousIndex != cell.getI()) {
                // A new row index resets x and moves y down one row plus the 8% gap, matching the
                // height formula.
                previousIndex = cell.getI();

                lastX = 0;
                lastY += rowHeight + (int)(rowHeight * 0.08f);
            }

            // Half the spare width, which centers text in an equally wide cell; width 120 and
            // measured width 80 give 20 on each side.
            final int spaceBetweenWidth = cell.getWeightType() == 2
                    ? (cell.getWidth() - cell.getMeasuredWidth()) / 2 : 0;
            // Column 1, the team names, starts at padding instead of being centered; the advance
            // below subtracts padding again, so each cell still moves x by about its full width.
            final int spaceBetweenStart = cell.getJ() == 1 ? padding : spaceBetweenWidth;

            // Baseline sits the rounded descent above lastY so descenders stay inside the row.
            canvas.drawText(cell.getText(), lastX + spaceBetweenStart, lastY - (int) (textPaint.descent() + 0.5f), textPaint);

            // Move next to right
            lastX += spaceBetweenStart + cell.getMeasuredWidth() + (cell.getJ() == 1 ? spaceBetweenWidth * 2 - padding : spaceBetweenWidth);
        }

        return bitmap;
    }

    /**
     * Recreate the timer, keeping its listener
     */
    public void reset() {
        // The listener is carried over so a rebuild does not drop the one attached to the old
        // timer.
        final Timer.Listener listener = null != timer ? timer.getListener() : null;

        timer = new Timer(time);
        timer.setListener(listener);
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();

        setFontSize(FONT_SIZE_DEFAULT);
        setPosition(Positions.TOP_LEFT.ordinal());
        setBoardType(BoardType.NONE);
        setRowsLimit(ROWS_LIMIT_DEFAULT);
        setHome(ResourcesUtils.getString(R.string.home));
        setScoreHome(0);
        setGuest(ResourcesUtils.getString(R.string.guest));
        setScoreGuest(0);
        setPeriods(2);
        setPeriod(1);
        // Ten minutes, stored as 600 seconds.
        setTime((int) TimeUnit.MINUTES.toSeconds(10));
        setBoardType(BoardType.BASKETBALL);
    }

    @Override
    public void toTable() {
        timer = getTimer();

        // Cells are added row by row: period, home name and home score, then clock, guest name and
        // guest score; renderText's width sum depends on that order.
        getCells().clear();
        getCells().add(new TableCell(0, 0, 2, period, 0));
        getCells().add(new TableCell(0, 1, 2, home));
        getCells().add(new TableCell(0, 2, 2, scoreHome, 0));
        // Timer time is in seconds and is converted to milliseconds for the formatter.
        getCells().add(new TableCell(1, 0, 2,
                TimeUtils.convertMillisecondsToPeriodTimeString(TimeUnit.SECONDS.toMillis(timer.getTime()))));
        getCells().add(new TableCell(1, 1, 2, guest));
        getCells().add(new TableCell(1, 2, 2, scoreGuest, 0));
    }

    @Override
    public boolean hasText() {
        return true;
    }

    public enum BoardType {
        NONE,
        BASKETBALL,
        HOCKEY,
        FOOTBALL,
        TENNIS,
        BASEBALL
    }
}
