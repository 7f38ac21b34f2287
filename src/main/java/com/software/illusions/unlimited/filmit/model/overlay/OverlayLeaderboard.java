package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A table of names and values drawn as text: place, name and value per row. The rows are sorted
 * by value and, with a rows limit, split into pages of which one is shown.
 */
public class OverlayLeaderboard extends OverlayText {

    public static final float FONT_SIZE_DEFAULT = 14f;
    public static final int COLUMNS = 3;
    public static final int FIRST_PAGE = 1;

    /**
     * The whole table in row-major order: column 0 is the place, 1 the name and 2 the value.
     */
    @Getter
    protected ArrayList<TableCell> cells = new ArrayList<>();
    protected int columns = COLUMNS;
    protected transient int rows;
    /**
     * Rows per page; 0 shows all rows.
     */
    @Getter
    @Setter
    protected int rowsLimit;
    @Getter
    @Setter
    protected boolean sortAscending;
    @Getter
    protected int page = FIRST_PAGE;
    @Getter
    protected int pages = 1;
    /**
     * The rows being edited, read out of the cells by fromTable and written back by toTable.
     */
    @Getter
    protected final transient ArrayList<TableRow> tableRows = new ArrayList<>();
    private transient boolean rowsRead;

    public OverlayLeaderboard copy(OverlayLeaderboard dest) {
        super.copy(dest);
        dest.cells = new ArrayList<>();
        for (TableCell cell : cells) {
            dest.cells.add(cell.isText()
                    ? new TableCell(cell.getI(), cell.getJ(), cell.getWeightType(), cell.getText())
                    : new TableCell(cell.getI(), cell.getJ(), cell.getWeightType(), cell.getValue(), cell.getPrecision()));
        }
        dest.columns = columns;
        dest.rowsLimit = rowsLimit;
        dest.sortAscending = sortAscending;
        dest.page = page;
        dest.pages = pages;
        return dest;
    }

    public void setPage(int page) {
        this.page = Math.max(FIRST_PAGE, Math.min(page, pages));
    }

    /**
     * Reads the name and value of each table row into tableRows.
     */
    public void fromTable() {
        rowsRead = true;
        tableRows.clear();
        for (TableCell cell : cells) {
            while (tableRows.size() <= cell.getI()) {
                TableRow row = new TableRow();
                row.setId(tableRows.size());
                tableRows.add(row);
            }
            TableRow row = tableRows.get(cell.getI());
            if (cell.getJ() == 1) {
                row.setName(cell.getText());
            } else if (cell.getJ() == 2) {
                row.setValue(cell.getValue());
                row.setPrecision(cell.getPrecision());
            }
        }
    }

    /**
     * Sorts tableRows by value and writes them back as cells, numbering the places.
     */
    public void toTable() {
        // A copy or a freshly loaded board has its rows only in the cells yet.
        if (!rowsRead) {
            fromTable();
        }
        tableRows.sort((a, b) -> sortAscending
                ? Float.compare(a.getValue(), b.getValue())
                : Float.compare(b.getValue(), a.getValue()));
        cells.clear();
        for (int i = 0; i < tableRows.size(); i++) {
            TableRow row = tableRows.get(i);
            row.setId(i);
            cells.add(new TableCell(i, 0, 2, i + 1, 0));
            cells.add(new TableCell(i, 1, 2, row.getName() == null ? "" : row.getName()));
            cells.add(new TableCell(i, 2, 2, row.getValue(), row.precision));
        }
        rows = tableRows.size();
        pages = rowsLimit > 0 ? Math.max(1, (rows + rowsLimit - 1) / rowsLimit) : 1;
        setPage(page);
    }

    @Override
    public boolean hasText() {
        return !cells.isEmpty();
    }

    public Bitmap renderText(final CaptureConfig.Resolution resolution) {
        final int padding = ResourcesUtils.getDimen(R.dimen.offset_small);

        textPaint.setTextSize(ResourcesUtils.convertDpToPx(fontSize));
        textPaint.setAntiAlias(true);
        textPaint.setColor(fontColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setUnderlineText(underlined);
        textPaint.setTypeface(Typeface.create(getFontFamily(), getFontStyle()));

        int rowHeight = (int) (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);

        // Only the rows of the shown page are drawn.
        int tableRowsCount = 0;
        for (TableCell cell : cells) {
            tableRowsCount = Math.max(tableRowsCount, cell.getI() + 1);
        }
        int firstRow = rowsLimit > 0 ? (page - 1) * rowsLimit : 0;
        int lastRow = rowsLimit > 0 ? Math.min(firstRow + rowsLimit, tableRowsCount) : tableRowsCount;
        List<TableCell> pageCells = new ArrayList<>();
        for (TableCell cell : cells) {
            if (cell.getI() >= firstRow && cell.getI() < lastRow) {
                pageCells.add(cell);
            }
        }
        rows = Math.max(1, lastRow - firstRow);

        int gap = (int) (rowHeight * 0.08f);
        int bitmapHeight = rows * rowHeight + padding * 2 + gap * (rows - 1);
        int[] maxWidth = new int[columns];
        Arrays.fill(maxWidth, 0);
        for (TableCell cell : pageCells) {
            cell.measure(textPaint, padding, cell.getJ() == 0);
            if (cell.getWidth() > maxWidth[cell.getJ()]) {
                maxWidth[cell.getJ()] = cell.getWidth();
            }
        }
        int bitmapWidth = 0;
        for (int width : maxWidth) {
            bitmapWidth += width;
        }
        bitmapWidth = Math.max(bitmapWidth, padding * 2 + 1);

        // Width as a share of the frame plus the user's scale, as for the scoreboard.
        size = MathUtils.round(bitmapWidth * 1f / resolution.getWidth(), 2) + scale;
        validateSize();

        final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Drawable background = ResourcesUtils.getDrawable(R.drawable.back_text_overlay);
        if (background instanceof GradientDrawable) {
            final GradientDrawable drawable = (GradientDrawable) background;
            drawable.setColor(backgroundColor);
            drawable.setCornerRadius(ResourcesUtils.getDimen(R.dimen.offset_small));
        }
        background.setBounds(0, 0, bitmapWidth, bitmapHeight);
        background.draw(canvas);

        for (TableCell cell : pageCells) {
            int lineBottom = padding + rowHeight + (cell.getI() - firstRow) * (rowHeight + gap);
            int x = 0;
            for (int j = 0; j < cell.getJ(); j++) {
                x += maxWidth[j];
            }
            // Names start at the padding; places and values are centered in their column.
            x += cell.getJ() == 1 ? padding : (maxWidth[cell.getJ()] - cell.getMeasuredWidth()) / 2;
            canvas.drawText(cell.getText(), x, lineBottom - (int) (textPaint.descent() + 0.5f), textPaint);
        }

        return bitmap;
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        setText("");
        setFontSize(FONT_SIZE_DEFAULT);
        setRowsLimit(0);
        setSortAscending(false);
        page = FIRST_PAGE;
    }
}
