/*
 * Plays scenarios, lists of numbered episodes that each show some overlays, with optional prompts,
 * timed durations and permanent overlays. Each test first installs a fresh Overlays list in the
 * session. overlay adds a text overlay to that list, and scenario builds a Scenario from a step
 * count and (step, id) pairs. Each test then either plays the selected scenarios on a real
 * Activity's main looper, idling it so posted steps run, or edits a scenario and checks the
 * episodes that remain.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.software.illusions.unlimited.filmit.FilmItApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The episode rules a scenario is edited and played by. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioTest {

    final Overlays overlays = new Overlays();

    Overlay overlay(String id) {
        OverlayText overlay = new OverlayText();
        overlay.setId(id);
        overlay.setTitle(id);
        overlays.add(overlay);
        return overlay;
    }

    /**
     * Steps are created before addStep fills them; the varargs alternate an Integer step and an
     * overlay id, and Scenario.OVERLAY_PERMANENT in the step slot gives an overlay that stays
     * visible through every episode below.
     */
    static Scenario scenario(boolean selected, int steps, Object... stepAndId) {
        Scenario scenario = new Scenario();
        for (int i = 0; i < steps; i++) {
            scenario.createNextStep();
        }
        for (int i = 0; i < stepAndId.length; i += 2) {
            scenario.addStep((Integer) stepAndId[i], (String) stepAndId[i + 1]);
        }
        scenario.setSelected(selected);
        return scenario;
    }

    @Test
    public void selectedScenariosPlayOneAfterAnotherWithTheirPermanentOverlays() {
        FilmItApp.getSession().setOverlays(overlays);
        for (String id : new String[]{"a", "b", "c", "d", "p"}) {
            overlay(id);
        }
        Scenarios scenarios = new Scenarios();
        // Selected: a then b, with p permanent; the unselected scenario with d is skipped when
        // playing.
        scenarios.add(scenario(true, 2, 0, "a", 1, "b", Scenario.OVERLAY_PERMANENT, "p"));
        scenarios.add(scenario(false, 1, 0, "d"));
        Scenario second = scenario(true, 1, 0, "c");
        second.addPrompt(0, "Go");
        scenarios.add(second);

        // The buttons are on a screen: the steps are posted to the button's queue.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageButton next = new ImageButton(screen);
        TextView prompt = new TextView(screen);
        FrameLayout root = new FrameLayout(screen);
        root.addView(next);
        root.addView(prompt);
        screen.setContentView(root);
        // Once prepared, the selected scenarios play as one run of 2 + 1 = 3 episodes, starting at
        // episode 0.
        scenarios.prepare(prompt, () -> { }, new Handler(Looper.getMainLooper()), next, null);
        assertEquals(3, scenarios.getScenario().getSteps());
        assertVisible("a", "p");

        scenarios.getScenario().handleNextStep(next, prompt, () -> { });
        // Idling the main looper runs the step that handleNextStep posted through the button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertVisible("b", "p");
        // Episode b has no prompt, so the prompt view is hidden.
        assertEquals(View.GONE, prompt.getVisibility());

        // The second selected scenario's first episode follows as the third.
        scenarios.getScenario().handleNextStep(next, prompt, () -> { });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertVisible("c", "p");
        assertEquals("Go", prompt.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        boolean[] done = {false};
        // Advancing past the last episode runs the finish callback and hides both the button and
        // the prompt.
        scenarios.getScenario().handleNextStep(next, prompt, () -> done[0] = true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(done[0]);
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void aTapBeforeTheTimedAdvanceMovesOnOneEpisodeOnly() {
        FilmItApp.getSession().setOverlays(overlays);
        for (String id : new String[]{"a", "b", "c"}) {
            overlay(id);
        }
        Scenarios scenarios = new Scenarios();
        Scenario timed = scenario(true, 3, 0, "a", 1, "b", 2, "c");
        // Episode 0 advances by itself after the duration "1".
        timed.addDuration(0, "1");
        scenarios.add(timed);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageButton next = new ImageButton(screen);
        TextView prompt = new TextView(screen);
        FrameLayout root = new FrameLayout(screen);
        root.addView(next);
        root.addView(prompt);
        screen.setContentView(root);
        next.setOnClickListener(v -> scenarios.getScenario().handleNextStep(next, prompt, () -> { }));
        scenarios.prepare(prompt, () -> { }, new Handler(Looper.getMainLooper()), next, null);

        // The user taps before the first episode's second is up; the timer must not advance again.
        next.performClick();
        // Three seconds outlast the one-second duration, yet the step stays at 1: after the tap
        // the timed advance did not move the scenario on again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, scenarios.getScenario().getStep());
        assertVisible("b");
    }

    /**
     * Compares the ids of visible overlays in list order, with any p moved to the end; ids are
     * single letters, so removing every p character drops only that id.
     */
    void assertVisible(String... ids) {
        StringBuilder shown = new StringBuilder();
        for (Overlay overlay : overlays.getItems()) {
            if (overlay.isVisible()) shown.append(overlay.getId());
        }
        assertEquals(String.join("", ids), shown.toString().replace("p", "") + (shown.indexOf("p") >= 0 ? "p" : ""));
    }

    @Test
    public void removedOverlaysAndEmptyEpisodesLeaveTheScenario() {
        FilmItApp.getSession().setOverlays(overlays);
        Overlay a = overlay("a");
        overlay("b");
        Scenarios scenarios = new Scenarios();
        Scenario onlyA = scenario(true, 1, 0, "a");
        // Episodes: 0 shows a, 1 shows a, 2 shows b, and 3 has only the prompt Wait.
        Scenario scenario = scenario(true, 4, 0, "a", 1, "a", 2, "b");
        scenario.addPrompt(3, "Wait");
        scenarios.add(onlyA);
        scenarios.add(scenario);

        // Two empty episodes in a row fold into one; a scenario left empty goes.
        overlays.remove(a);
        // With a gone, onlyA is empty and dropped, so the other scenario moves to index 0. Its
        // episodes 0 and 1 are both empty and fold into one, leaving an empty 0, b at 1 and the
        // prompt at 2.
        scenarios.onOverlayRemoved(a);
        assertEquals(1, scenarios.getSize());
        assertEquals(0, scenario.getIndex());
        assertEquals(3, scenario.getSteps());
        assertFalse(scenario.hasStep(0));
        assertTrue(scenario.hasStep(1));
        assertTrue(scenario.hasPrompt(2));

        // A trailing empty episode is trimmed when the scenario is checked.
        scenario.createNextStep();
        // The added empty episode is the last one, so validate takes it off and the count returns
        // to 3.
        scenario.validate();
        assertEquals(3, scenario.getSteps());

        // Removing an episode moves the later ones down.
        scenario.removeStep(0);
        assertEquals(2, scenario.getSteps());
        assertTrue(scenario.hasStep(0));
        assertTrue(scenario.hasPrompt(1));
    }
}
