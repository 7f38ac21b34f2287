/*
 * Checks overlay rules against the app's own Gson. A saved overlay list is rebuilt with each
 * overlay as the concrete class its stored type number names. A leaderboard turns its rows into
 * sorted, numbered cells split into pages. Timers count up or down and print their time. Each
 * object is brought to its defaults with resetToDefaults before the test sets its fields.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Native graphics make renderText draw real bitmaps, whose heights the leaderboard test compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayRulesTest {

    @Test
    public void typeOrdinalInJsonPicksTheClassBack() {
        // The position in this array is used as the type number below, so the assertions hold only
        // if type i maps back to the class at index i.
        Overlay[] kinds = {new OverlayImage(), new OverlayText(), new OverlayTimer(), new OverlayVideo(),
                new OverlayLeaderboard(), new OverlayScoreboard(), new OverlayAudio(), new OverlayPdf()};
        Overlays overlays = new Overlays(false);
        for (int i = 0; i < kinds.length; i++) {
            kinds[i].resetToDefaults();
            kinds[i].setId("o" + i);
            kinds[i].setType(i);
            overlays.add(kinds[i]);
        }
        String json = FilmItApp.getGson().toJson(overlays);
        Overlays loaded = FilmItApp.getGson().fromJson(json, Overlays.class);
        loaded.update();
        for (int i = 0; i < kinds.length; i++) {
            Overlay read = loaded.get("o" + i);
            assertEquals(kinds[i].getClass(), read.getClass());
            assertEquals(i, read.getType());
        }
        // Seven of the eight kinds count as graphic items after update; the lookups above are also
        // made only after update.
        assertEquals(7, loaded.getGraphicItems().size());
        // The expected text has a space after the colon, as the app's Gson writes its JSON; index
        // 6 is the OverlayAudio.
        assertTrue(json.contains("\"type\": 6"));
    }

    private static TableRow row(String name, float value, int precision) {
        TableRow row = new TableRow();
        row.setName(name);
        row.setValue(value);
        row.setPrecision(precision);
        return row;
    }

    @Test
    public void leaderboardSortsByValueAndSplitsIntoPages() {
        OverlayLeaderboard board = new OverlayLeaderboard();
        board.resetToDefaults();
        // fromTable runs before the rows are appended and toTable after, and the assertions read
        // the cells toTable builds from those rows.
        board.fromTable();
        board.getTableRows().addAll(Arrays.asList(row("Ann", 5, 0), row("Bob", 9.5f, 1), row("Cid", 1, 0)));
        board.toTable();
        // highest first, places numbered from 1
        assertEquals(Arrays.asList("1", "Bob", "9.5", "2", "Ann", "5", "3", "Cid", "1"), texts(board));
        assertEquals(1, board.getPages());

        board.setSortAscending(true);
        // Ascending with two rows a page, Cid (value 1) comes first, so cell 1, the first row's
        // name, is Cid, and three rows make two pages.
        board.setRowsLimit(2);
        board.toTable();
        assertEquals("Cid", board.getCells().get(1).getText());
        assertEquals(2, board.getPages());
        // setPage keeps the page within 1 to getPages: 9 becomes 2 and 0 becomes 1.
        board.setPage(9);
        assertEquals(2, board.getPage());
        board.setPage(0);
        assertEquals(1, board.getPage());

        CaptureConfig.Resolution resolution = new CaptureConfig.Resolution(1920, 1080, 30);
        Bitmap firstPage = board.renderText(resolution);
        board.setPage(2);
        Bitmap secondPage = board.renderText(resolution);
        // The second page holds one row against the first page's two, so its bitmap is shorter.
        assertTrue(secondPage.getHeight() < firstPage.getHeight());

        // a board read back from JSON keeps its rows and sorts them again
        OverlayLeaderboard loaded = FilmItApp.getGson().fromJson(FilmItApp.getGson().toJson(board), OverlayLeaderboard.class);
        loaded.setSortAscending(false);
        loaded.toTable();
        assertEquals("Bob", loaded.getCells().get(1).getText());
        // Nine cells are three per row (place, name, value) for all three rows.
        assertEquals(9, loaded.getCells().size());
    }

    private static java.util.List<String> texts(OverlayLeaderboard board) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (TableCell cell : board.getCells()) {
            texts.add(cell.getText());
        }
        return texts;
    }

    @Test
    public void timerCountsUpFromZeroAndDownFromItsCountdown() {
        // A zero start counts up: the first tick returns 0, moves the time to 1 and makes
        // shouldReset true.
        Timer up = new Timer(0);
        assertFalse(up.shouldReset());
        assertEquals(0, up.handleTimeChange());
        assertEquals(1, up.getTime());
        assertTrue(up.shouldReset());
        assertEquals("00:01", up.getTimeString());

        // Counting down from 2, the ticks return 1, then 0, then -1, and -1 repeats on later
        // ticks.
        Timer down = new Timer(2);
        assertEquals(1, down.handleTimeChange());
        assertEquals(0, down.handleTimeChange());
        assertEquals(-1, down.handleTimeChange());
        assertEquals(-1, down.handleTimeChange());
        down.reset();
        assertEquals(2, down.getTime());

        // 3725 s is 1 h 2 min 5 s; times under an hour print as mm:ss, as in 00:01 and 01:05.
        assertEquals("01:02:05", new Timer(3725).getTimeString());
        OverlayTimer timer = new OverlayTimer();
        timer.resetToDefaults();
        timer.setCountdownTime(65);
        timer.reset();
        assertEquals(Arrays.asList("01:05"), timer.getLines(true));
    }
}
