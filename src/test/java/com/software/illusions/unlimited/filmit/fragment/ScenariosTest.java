/*
 * Drives the scenario editor and the audio mixer through the real UI under Robolectric, after
 * seeding the overlay preferences with three saved overlays before the first launch. start
 * launches the activity, or launches it again, and waits until the overlays and scenarios have
 * finished loading. tap, back, row and top feed input and then idle the main looper so fragment
 * transactions and list layouts catch up. createScenario chains the overlays screen, the scenarios
 * list, the editor and the overlay picker. The tests then check the stored JSON in shared
 * preferences, the overlays' visibility on the main screen, or which fragment opened; the activity
 * and main fields are reset by each start call and read by every helper.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.model.overlay.Overlays;
import com.software.illusions.unlimited.filmit.model.overlay.Scenarios;
import com.software.illusions.unlimited.filmit.model.settings.BillingController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Scenarios and the audio mixer, reached from the overlays button of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScenariosTest {

    /**
     * Saved overlays JSON written before the first launch: a and b are visible text overlays, and
     * m carries an audioUri and volume 0.5, which the mixer test raises to 0.52.
     */
    static final String OVERLAYS = "{\"items\":["
            + "{\"id\":\"a\",\"type\":1,\"title\":\"A\",\"text\":\"A\",\"visible\":true},"
            + "{\"id\":\"b\",\"type\":1,\"title\":\"B\",\"text\":\"B\",\"visible\":true},"
            + "{\"id\":\"m\",\"type\":6,\"title\":\"Music\",\"audioUri\":\"content://media/1\",\"volume\":0.5,\"visible\":true}"
            + "],\"visibility\":255}";

    /**
     * Replaced by each start call; tap and back dispatch through it, so the helpers always act on
     * the latest launch.
     */
    VideoProductionActivity activity;
    /**
     * The fragment in main_content_container after start; its buttons are where every test begins.
     */
    VideoProductionFragment main;

    /**
     * Returns null while the key is absent, which the runUntil loops in the tests rely on to keep
     * waiting.
     */
    static String prefs(int file, String key) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(file), Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * commit writes synchronously, so the JSON is stored before the activity launched right after
     * it reads the file.
     */
    static void put(int file, String key, String json) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(file), Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }

    /** Starts the app with overlays saved by an earlier run; paid is what a test alone may set. */
    void start(boolean paid) {
        // Only the first call seeds the overlays and launches through AppStart; later calls build
        // a new activity on top of the application state left by the earlier one.
        if (activity == null) {
            put(R.string.overlays_file_name, "Overlays", OVERLAYS);
            activity = AppStart.launch(AppStart.launcherIntent());
        } else {
            // The host is set up already: the launcher starts the app again, with the purchase stored.
            if (paid) {
                new BillingController().put(false);
            }
            // setup runs create, start and resume; the wait after it makes sure the main fragment
            // exists before the field is switched, so main below is not null.
            VideoProductionActivity next = Robolectric.buildActivity(VideoProductionActivity.class, AppStart.launcherIntent()).setup().get();
            AppStart.runUntil(() -> next.getSupportFragmentManager().findFragmentById(R.id.main_content_container) != null);
            activity = next;
        }
        // Paid state is forced on both the activity and the session after launch, so it holds for
        // every screen opened next.
        if (paid) {
            activity.freeVersion = false;
            FilmItApp.getSession().setFreeVersion(false);
        }
        // Fails the test if either list is still loading when runUntil gives up, so no test reads
        // half-loaded overlays or scenarios.
        assertTrue(AppStart.runUntil(() -> !FilmItApp.getSession().getOverlays().isLoading() && !FilmItApp.getSession().getScenarios().isLoading()));
        main = (VideoProductionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /**
     * Waits for the child fragment, asserts it was found (the message names the class), then
     * settles so its views and lists are laid out before use.
     */
    static <T extends Fragment> T top(Fragment parent, Class<T> type) {
        AppStart.runUntil(() -> find(parent, type) != null);
        T found = find(parent, type);
        assertNotNull(type.getSimpleName(), found);
        settle();
        return found;
    }

    /**
     * Walks the child fragments from last to first, so the most recently added match wins;
     * fragments that are not added are skipped, and null means none matched.
     */
    static <T extends Fragment> T find(Fragment parent, Class<T> type) {
        List<Fragment> list = parent.getChildFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (type.isInstance(list.get(i)) && list.get(i).isAdded()) return type.cast(list.get(i));
        }
        return null;
    }

    /**
     * Three one-second idles let work that was posted by work from an earlier pass run too, up to
     * about three seconds of delay in total.
     */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** A tap: the touch lands on the screen (the app keeps its point for the reveal), then the view is clicked. */
    void tap(View view) {
        // The cancel event lands one pixel inside the view's top-left corner in window
        // coordinates; performClick returns false when no click listener ran, which fails the
        // test.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, at[0] + 1, at[1] + 1, 0));
        assertTrue(view.performClick());
        settle();
    }

    void back() {
        activity.onBackPressed();
        settle();
    }

    static View row(RecyclerView rv, int position) {
        settle();
        // Negative positions count from the end: -1 with 5 items gives 4, the last row, which the
        // tests tap to add a scenario, add an episode or confirm a pick.
        int at = position < 0 ? rv.getAdapter().getItemCount() + position : position;
        // Scrolling first gets the row bound; findViewHolderForAdapterPosition returns null for a
        // row that is not laid out, and the assert turns that into a failure naming the requested
        // position.
        rv.scrollToPosition(at);
        settle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(at);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** In the overlay picker: ticks the overlay and confirms. */
    void pick(OverlaysFragment picker, String title) {
        // The first entry whose pair has first equal to 0 and a matching title is ticked, then the
        // last row confirms; the test fails if nothing matches.
        for (int i = 0; i < picker.listItems.size(); i++) {
            if (picker.listItems.get(i).first == 0 && title.equals(picker.listItems.get(i).second.getTitle())) {
                tap(row(picker.overlaysRecyclerView, i).findViewById(R.id.overlay_item));
                tap(row(picker.overlaysRecyclerView, -1));
                return;
            }
        }
        fail("no overlay " + title);
    }

    OverlaysFragment openOverlays() {
        tap(main.overlaysButton);
        return top(main, OverlaysFragment.class);
    }

    /** Overlays -> scenarios -> add scenario: episode 1 with A, episode 2 with B. */
    void createScenario(String title) {
        OverlaysFragment overlays = openOverlays();
        // Only visible when paid, as the unpaid test shows, so callers must have started with
        // start(true).
        assertEquals(View.VISIBLE, overlays.scenarioButton.getVisibility());
        tap(overlays.scenarioButton);
        ScenariosFragment scenarios = top(overlays, ScenariosFragment.class);
        tap(row(scenarios.recyclerView, -1));
        ScenarioFragment editor = top(scenarios, ScenarioFragment.class);
        ((EditText) row(editor.recyclerView, 0)).setText(title);
        // Each pass adds an episode from the last row, then an overlay from the new last row, so
        // episode 1 holds A and episode 2 holds B, the step 0 and step 1 items the first test
        // expects.
        for (String overlay : new String[]{"A", "B"}) {
            tap(row(editor.recyclerView, -1).findViewById(R.id.add_episode_button));
            tap(row(editor.recyclerView, -1).findViewById(R.id.add_overlay_button));
            pick(top(editor, OverlaysFragment.class), overlay);
        }
        back();
    }

    @Test
    public void scenarioWithTwoEpisodesIsSavedAndListedAfterRestart() {
        start(true);
        createScenario("Show");
        // Waits for the scenarios key; whitespace is then stripped so the contains checks do not
        // depend on the JSON's formatting.
        AppStart.runUntil(() -> prefs(R.string.scenario_file_name, "Scenarios") != null);
        String saved = prefs(R.string.scenario_file_name, "Scenarios").replaceAll("\\s", "");
        assertTrue(saved, saved.contains("\"steps\":2"));
        // Title, selected flag and both items must appear in exactly this order in the stored
        // JSON.
        assertTrue(saved, saved.contains("\"title\":\"Show\",\"selected\":true,\"items\":[{\"step\":0,\"overlayId\":\"a\"},{\"step\":1,\"overlayId\":\"b\"}]"));

        // Restart: the activity goes, the process's lists start empty and are loaded again.
        activity.finish();
        FilmItApp.getSession().setScenarios(new Scenarios(true));
        FilmItApp.getSession().setOverlays(new Overlays(true));
        // Settings are cleared as well, so they are read back from preferences on the next start
        // too.
        FilmItApp.getInstance().settingsController = null;
        FilmItApp.getInstance().settings = null;
        // Takes the relaunch branch of start, since activity is still set.
        start(true);
        // The selected scenario is ready on the main screen before its screen is opened: episode 1 shows.
        assertEquals(View.VISIBLE, main.nextStepButton.getVisibility());
        assertTrue(FilmItApp.getSession().getOverlays().get("a").isVisible());
        assertFalse(FilmItApp.getSession().getOverlays().get("b").isVisible());
        OverlaysFragment overlays = openOverlays();
        tap(overlays.scenarioButton);
        ScenariosFragment scenarios = top(overlays, ScenariosFragment.class);
        // Two rows: the saved scenario at 0 and the add row that createScenario tapped as the last
        // one.
        assertEquals(2, scenarios.recyclerView.getAdapter().getItemCount());
        assertEquals("Show", ((TextView) row(scenarios.recyclerView, 0).findViewById(R.id.oi_name)).getText().toString());
        // Two steps, one for each episode added in createScenario.
        assertEquals(2, FilmItApp.getSession().getScenarios().getItems().get(0).getSteps());
    }

    @Test
    public void scenarioLeftWithoutOverlaysIsNotKept() {
        start(true);
        OverlaysFragment overlays = openOverlays();
        tap(overlays.scenarioButton);
        ScenariosFragment scenarios = top(overlays, ScenariosFragment.class);
        tap(row(scenarios.recyclerView, -1));
        ScenarioFragment editor = top(scenarios, ScenarioFragment.class);
        // An episode is added but no overlay is picked for it before leaving.
        tap(row(editor.recyclerView, -1).findViewById(R.id.add_episode_button));
        back();
        // The session keeps neither the empty scenario nor an item still being edited.
        assertTrue(FilmItApp.getSession().getScenarios().getItems().isEmpty());
        assertNull(FilmItApp.getSession().getScenarios().getEditingItem());
        assertEquals(2, scenarios.recyclerView.getAdapter().getItemCount());
        assertEquals(2, scenarios.recyclerView.getAdapter().getItemViewType(0));
    }

    @Test
    public void nextEpisodeShowsItsOverlays() {
        start(true);
        createScenario("Show");
        // One more back before the main screen's button and overlay visibility are checked.
        back();
        Overlays overlays = FilmItApp.getSession().getOverlays();
        assertEquals(View.VISIBLE, main.nextStepButton.getVisibility());
        assertTrue(overlays.get("a").isVisible());
        assertFalse(overlays.get("b").isVisible());

        // Each tap moves one episode: the first hides a and shows b; the second goes past the last
        // of the two episodes, and the button is gone.
        tap(main.nextStepButton);
        assertFalse(overlays.get("a").isVisible());
        assertTrue(overlays.get("b").isVisible());

        tap(main.nextStepButton);
        assertEquals(View.GONE, main.nextStepButton.getVisibility());
    }

    @Test
    public void overlayVolumeSetInTheMixerIsSaved() {
        start(true);
        OverlaysFragment overlays = openOverlays();
        tap(overlays.audioMixerButton);
        AudioMixerFragment mixer = top(overlays, AudioMixerFragment.class);
        // Row 2 is the third mixer row; the next assert confirms it is the Music overlay.
        View music = row(mixer.recyclerView, 2);
        assertEquals("Music", ((TextView) music.findViewById(R.id.oi_name)).getText().toString());
        View volume = music.findViewById(R.id.volume_item);
        // Two right-arrow taps take the volume from 0.5 to 0.52, 0.01 per tap, the value then
        // awaited in the saved JSON.
        tap(volume.findViewById(R.id.sbi_right_arrow));
        tap(volume.findViewById(R.id.sbi_right_arrow));
        // Two backs close the mixer and then the overlays screen before the saved value is
        // awaited.
        back();
        back();
        AppStart.runUntil(() -> prefs(R.string.overlays_file_name, "Overlays").replaceAll("\\s", "").contains("\"volume\":0.52"));
        assertTrue(prefs(R.string.overlays_file_name, "Overlays").replaceAll("\\s", "").contains("\"volume\":0.52"));
    }

    @Test
    public void draggingTheMixerMicrophoneBarDoesNotCrash() {
        start(true);
        OverlaysFragment overlays = openOverlays();
        tap(overlays.audioMixerButton);
        AudioMixerFragment mixer = top(overlays, AudioMixerFragment.class);
        // Seek bar of the audio_gain item in row 0; the down, move and up events drag it from x 10
        // to the bar's middle over 100 ms of event time.
        View bar = row(mixer.recyclerView, 0).findViewById(R.id.audio_gain).findViewById(R.id.sbi_seek_bar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5, 0));
        settle();
        // Passing means the events and the settle threw nothing and the mixer is still attached.
        assertTrue(mixer.isAdded());
    }

    @Test
    public void unpaidOverlaysOfferThePurchaseScreenInsteadOfScenarios() {
        // The first launch branch stores no purchase, so this runs as the free version.
        start(false);
        OverlaysFragment overlays = openOverlays();
        assertEquals(View.GONE, overlays.scenarioButton.getVisibility());

        // The mixer stays open to the free version, with the microphone row and a hint only.
        tap(overlays.audioMixerButton);
        AudioMixerFragment mixer = top(overlays, AudioMixerFragment.class);
        // Only two rows, against at least three in the paid mixer test, where row 2 is the Music
        // overlay.
        assertEquals(2, mixer.recyclerView.getAdapter().getItemCount());
        assertEquals(3, mixer.recyclerView.getAdapter().getItemViewType(1));
        back();

        // The upgrade button sits in the overlays view, and the purchase screen opens as a child
        // of the overlays fragment.
        tap(overlays.getView().findViewById(R.id.upgrade_button));
        PurchaseFragment purchase = top(overlays, PurchaseFragment.class);
        assertNotNull(purchase.getView());
    }
}
