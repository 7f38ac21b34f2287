/*
 * Tests drive the overlay manager through OverlayHost, which opens it as a paying user before each
 * test. A test adds overlays through the type dialog and an editor, or picks a file through a
 * stubbed system picker, and presses back. Then it checks two things: the JSON that the overlays
 * preferences hold, and the rows that the manager lists. Saved items are told apart by their
 * numeric type field. Each test pairs an editor with the type it looks up: 0 image, 1 text, 2
 * timer, 4 leaderboard, 5 scoreboard, 6 audio and 7 PDF. Waits are fixed looper pumps, not
 * conditions, so slow background work needs a longer pump.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.model.overlay.Overlays;
import com.software.illusions.unlimited.filmit.widget.OverlayItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.LeaderboardAdapter;
import unnamed.ScoreboardAdapter;

/** The overlay manager's jobs as a paying user reaches them from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RenderThreadShadow.class)
public class OverlaysFragmentTest {

    /**
     * Replaced before each test, so no test sees another test's host or its open fragments.
     */
    private OverlayHost h;

    @Before
    public void start() throws Exception {
        // Every helper below assumes h.overlays is the manager that this launch opened.
        h = OverlayHost.start();
    }

    /**
     * Returns the first saved item whose type matches. If none matches, the AssertionError message
     * carries the whole saved array, so a missing save shows what was saved instead.
     */
    private JsonObject onlySaved(int type) {
        for (JsonElement e : h.savedItems()) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no saved overlay of type " + type + " in " + h.savedItems());
    }

    /** Answers the system picker the editor opened with a file the test made. */
    private Intent answerPicker(File file, String type) {
        ShadowActivity.IntentForResult picked = shadowOf(h.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picked.intent.getAction());
        assertEquals(type, picked.intent.getType());
        // The result is an OK with a file URI that the test made and the app can read. Replying to
        // the recorded request lets the editor's own result handling run.
        shadowOf(h.activity).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The editor reads the picked file after the result arrives, so 1500 ms of looper time
        // lets that read and the UI update finish before the caller asserts.
        OverlayHost.pump(1500);
        return picked.intent;
    }

    private AddTextOverlayFragment addText(String text) {
        // The editor exists only after the type dialog's button is tapped. Nothing is saved yet,
        // because the callers press back to leave the editor.
        AddTextOverlayFragment editor = h.add(R.id.otd_text_button, AddTextOverlayFragment.class);
        editor.textEditView.setText(text);
        // Gives the editor time to react to the new text before the caller presses back.
        OverlayHost.pump(1000);
        return editor;
    }

    @Test
    public void textOverlayIsSavedListedAndSearched() {
        addText("Hello overlay");
        h.back();

        // Type 1 is the text overlay, and its saved text is the one typed.
        JsonObject saved = onlySaved(1);
        assertEquals("Hello overlay", saved.get("text").getAsString());
        assertEquals(1, h.listed().size());
        // The listed row and the saved item are the same overlay, matched by id.
        assertEquals(saved.get("id").getAsString(), h.listed().get(0).getId());

        // The first tap on the search button opens the search field. A query that matches no
        // overlay empties the list.
        h.tap(h.overlays.searchButton);
        h.overlays.searchEdit.getEditText().setText("nothing like it");
        OverlayHost.pump(1000);
        assertEquals(0, h.listed().size());
    }

    @Test
    public void closingTheSearchListsEveryOverlayAgain() {
        addText("Hello overlay");
        h.back();
        h.tap(h.overlays.searchButton);
        h.overlays.searchEdit.getEditText().setText("zzz");
        OverlayHost.pump(1000);
        assertEquals(0, h.listed().size());

        // A second tap on the search button closes the search and drops the filter, so the single
        // overlay is listed again.
        h.tap(h.overlays.searchButton);
        assertEquals(1, h.listed().size());
    }

    @Test
    public void overlayMovedUpWithItsRowMenuIsSavedAndDrawnFirst() {
        addText("First");
        h.back();
        addText("Second");
        h.back();
        // Before the move, the overlay added second sits at position 1.
        Overlay second = h.listed().get(1);

        // The row view at adapter position 1 holds the "more" view, which opens an AlertDialog
        // menu of actions for that overlay.
        OverlayItem row = h.overlays.overlaysRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.overlay_item);
        h.tap(row.moreView);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Menu items are found by their title against the move_up string, not by position, so
            // the check does not depend on the menu's order.
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(h.activity.getString(R.string.move_up))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        OverlayHost.pump(1000);

        // Moving up from 1 gives index 0. The same order must appear in three places: the
        // manager's rows, the saved JSON's first item, and the preview's draw list.
        assertEquals(0, second.getIndex());
        assertEquals(second, h.listed().get(0));
        JsonObject saved = h.savedItems().get(0).getAsJsonObject();
        assertEquals("Second", saved.get("text").getAsString());
        assertEquals(0, saved.get("index").getAsInt());
        // The list the main screen's preview renderer draws, first one first (underneath).
        assertEquals(second, h.main.getSession().getOverlays().getGraphicItems().get(0));
    }

    @Test
    public void imageOverlayFromPickedPng() throws Exception {
        // A real 40x30 PNG in the app's files dir, so the editor can decode whatever URI the
        // picker returns.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        h.add(R.id.otd_image_button, AddImageOverlayFragment.class);
        answerPicker(png, "image/*");
        h.back();

        // Type 0 is the image overlay, saved with the picked file's URI.
        assertEquals(Uri.fromFile(png).toString(), onlySaved(0).get("imageUri").getAsString());
        assertEquals(1, h.listed().size());
    }

    @Test
    public void timerScoreboardAndLeaderboardWithTheirTables() {
        AddTimerOverlayFragment timer = h.add(R.id.otd_timer_button, AddTimerOverlayFragment.class);
        // One tap on the duration item's right arrow. The later check expects countdownTime 1 for
        // the saved timer.
        h.tap(timer.durationItem.findViewById(R.id.sbi_right_arrow));
        h.back();

        AddLeaderboardOverlayFragment leaderboard = h.add(R.id.otd_leaderboard_button, AddLeaderboardOverlayFragment.class);
        // The leaderboard's row table is a child fragment of its editor, not of the manager.
        EditLeaderboardOverlayFragment table = OverlayHost.child(leaderboard, EditLeaderboardOverlayFragment.class);
        addRow(table.rowsRecyclerView, "Ann", "5");
        addRow(table.rowsRecyclerView, "Bob", "9.5");
        // Two back presses are needed to get from the nested table back to the manager.
        h.back();
        h.back();

        AddScoreboardOverlayFragment scoreboard = h.add(R.id.otd_scoreboard_button, AddScoreboardOverlayFragment.class);
        RecyclerView scores = OverlayHost.child(scoreboard, EditScoreboardOverlayFragment.class).scoreRecyclerView;
        // TYPE_HOME serves here as an adapter position. Scrolling there and pumping lays that row
        // out, so the holder lookup does not return null.
        scores.scrollToPosition(ScoreboardAdapter.TYPE_HOME);
        OverlayHost.pump(300);
        ScoreboardAdapter.ScoreViewHolder home = (ScoreboardAdapter.ScoreViewHolder) scores.findViewHolderForAdapterPosition(ScoreboardAdapter.TYPE_HOME);
        home.nameEdit.setText("Lions");
        // The child at index 3 of the score buttons adds three, which the saved scoreHome of 3
        // confirms.
        h.tap(home.changeScoreLayout.getChildAt(3)); // +3
        h.back();
        h.back();
        // Timer, leaderboard and scoreboard: three rows before the manager is left.
        assertEquals(3, h.listed().size());
        h.back(); // leaving the manager saves the edits

        assertEquals(1, onlySaved(2).get("countdownTime").getAsInt());
        JsonObject board = onlySaved(4);
        // Two rows entered (Ann with 5, Bob with 9.5) give six saved cells, and cell 1 holds Bob's
        // name.
        assertEquals(6, board.getAsJsonArray("cells").size());
        assertEquals("Bob", board.getAsJsonArray("cells").get(1).getAsJsonObject().get("text").getAsString());
        JsonObject score = onlySaved(5);
        assertEquals("Lions", score.get("home").getAsString());
        assertEquals(3, score.get("scoreHome").getAsInt());
    }

    private void addRow(RecyclerView rows, String name, String value) {
        // The input row sits at adapter position 0. Tapping its action icon adds the typed name
        // and value as a row.
        LeaderboardAdapter.InputViewHolder input = (LeaderboardAdapter.InputViewHolder) rows.findViewHolderForAdapterPosition(0);
        input.nameEdit.setText(name);
        input.valueEdit.setText(value);
        h.tap(input.actionIcon);
    }

    @Test
    @Config(shadows = {RenderThreadShadow.class, PdfEngineShadow.class, PdfEngineShadow.PageShadow.class})
    public void pdfPageOverlay() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.pdf");
        // A minimal PDF whose catalog points to two page objects. PdfEngineShadow counts each
        // "/Type /Page " with a trailing space and rejects text that does not start with %PDF.
        StringBuilder text = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n");
        // Objects 3 and 4 are the two pages, each 200x100, which matches the size the shadow
        // reports.
        for (int i = 3; i <= 4; i++) {
            text.append(i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n");
        }
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(text.append("%%EOF\n").toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        }
        h.add(R.id.otd_pdf_button, AddPdfOverlayFragment.class);
        answerPicker(pdf, "application/pdf");
        h.back();

        JsonObject saved = onlySaved(7);
        assertEquals(Uri.fromFile(pdf).toString(), saved.get("documentUri").getAsString());
        // Two page objects were written, so the saved page count is 2. The rendered page image
        // must also exist on disk with some bytes.
        assertEquals(2, saved.get("pages").getAsInt());
        assertTrue(new File(Uri.parse(saved.get("imageUri").getAsString()).getPath()).length() > 0);
        assertEquals(1, h.listed().size());
    }

    @Test
    public void audioOverlayFromPickedFile() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.m4a");
        // An empty file: its content never matters, because the shadow extractor answers from the
        // track registered for its URI.
        new FileOutputStream(audio).close();
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        // KEY_DURATION is in microseconds, so 3_000_000 is 3 s. The saved duration keeps that same
        // microsecond value.
        format.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        // The device's extractor reads the file's track: the host is told what the file holds.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(audio), null), format, new byte[0]);

        h.add(R.id.otd_audio_button, AddAudioOverlayFragment.class);
        answerPicker(audio, "audio/*");
        h.back();

        JsonObject saved = onlySaved(6);
        assertEquals(Uri.fromFile(audio).toString(), saved.get("audioUri").getAsString());
        assertEquals(3_000_000L, saved.get("duration").getAsLong());
        assertEquals(1, h.listed().size());
    }

    @Test
    public void audioFileWithoutATrackStillEndsTheLoading() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.m4a");
        // No track is registered for this file, so extracting its audio fails.
        new FileOutputStream(audio).close();

        AddAudioOverlayFragment editor = h.add(R.id.otd_audio_button, AddAudioOverlayFragment.class);
        answerPicker(audio, "audio/*");

        // Even after the failure, the editor hides its progress bar and shows the volume control.
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        assertEquals(View.VISIBLE, editor.volumeItem.getVisibility());
    }

    @Test
    public void deleteOverlayFromItsEditor() {
        addText("First");
        h.back();
        addText("Second");
        h.back();
        assertEquals(2, h.savedItems().size());

        RecyclerView list = h.overlays.overlaysRecyclerView;
        // Tapping a listed row opens that overlay's editor, and position 0 is the first overlay
        // added.
        h.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_item));
        AddTextOverlayFragment editor = OverlayHost.child(h.overlays, AddTextOverlayFragment.class);
        assertEquals("First", editor.textEditView.getText());
        // The delete menu item first shows a confirmation, a child of the editor. Only its OK
        // button removes the overlay.
        shadowOf(h.activity).clickMenuItem(R.id.delete_overlay);
        OverlayHost.pump(1000);
        DialogFragment confirm = OverlayHost.child(editor, DialogFragment.class);
        h.tap(confirm.okButton);
        OverlayHost.pump(1500);

        // Only the other overlay is left, both in the saved JSON and in the list.
        assertEquals(1, h.savedItems().size());
        assertEquals("Second", h.savedItems().get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(1, h.listed().size());
    }

    @Test
    public void savedOverlayIsLoadedAgainOnTheNextStart() {
        addText("Kept");
        h.back();
        String id = h.listed().get(0).getId();

        // What the next start does: the session is new and the app loads the saved JSON.
        FilmItApp.getSession().setOverlays(new Overlays(false));
        // fetchOverlays reloads the overlays from the saved JSON into the fresh Overlays. The pump
        // lets that load finish.
        FilmItApp.fetchOverlays();
        OverlayHost.pump(1000);

        Overlays loaded = FilmItApp.getSession().getOverlays();
        assertEquals(1, loaded.getItems().size());
        // The reloaded item keeps its id, its text type and its text.
        assertTrue(loaded.get(id) instanceof OverlayText);
        assertEquals("Kept", ((OverlayText) loaded.get(id)).getText());
    }
}
