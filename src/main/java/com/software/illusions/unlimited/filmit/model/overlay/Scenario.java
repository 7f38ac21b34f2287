/*
 * Holds one scenario as a list of entries, each tied to a numbered section, and drives playback
 * through those sections. Entries are overlay ids, prompt texts or durations, and section
 * OVERLAY_PERMANENT holds overlays shown throughout. resetToFirstStep sets up section 0.
 * handleNextStep hides the current section's overlays, waits for their longest exit animation and
 * then calls showOverlay for the next section. scheduleAutoAdvance clicks the next-step button
 * when a duration elapses. The editing methods insert, remove and renumber sections while keeping
 * steps, the section count, in line with the entries.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.SettingsList;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

public class Scenario extends SettingsList<ScenarioStep> {
  /**
   * Section number for entries shown in every section; being negative, it sorts before section 0
   * under getComparator.
   */
  public static final int OVERLAY_PERMANENT = -2;

  /**
   * Current section, ViewUtils.NO_ID before the first one; transient, so it is left out of
   * serialization.
   */
  @Getter
  private transient int step;
  /**
   * Number of sections; a section can be counted here yet have no entries.
   */
  @Getter
  private int steps;
  /**
   * Position in the Scenarios list, used by its comparator.
   */
  @Getter
  @Setter
  private int index;
  /**
   * Random UUID set at construction; equals and hashCode use only this field.
   */
  @Getter
  private String id;
  /**
   * Shown name, which falls back to the id here and again in validate when empty.
   */
  @Getter
  @Setter
  private String title;
  /**
   * Only selected scenarios are merged by Scenarios.prepare.
   */
  @Getter
  @Setter
  private boolean selected;
  /**
   * Set while one fullscreen graphic replaces another between sections, and cleared after the
   * entering graphic's enter animation.
   */
  @Getter
  @Setter
  private transient boolean crossSwitch;

  /**
   * Click currently posted on the next-step button, kept so cancelAutoAdvance can remove it.
   */
  private transient Runnable autoAdvance;

  public Scenario() {
    step = ViewUtils.NO_ID;
    index = 0;

    id = UUID.randomUUID().toString();
    title = id;
  }

  /**
   * Stores the duration as DURATION_ID plus value and rewrites an existing duration entry of that
   * section, so repeated calls keep one per section.
   */
  public void addDuration(int step, String value) {
    ScenarioStep item = getDuration(step);

    if (item != null) {
      item.setOverlayId(ScenarioStep.DURATION_ID + value);
      return;
    }

    getItems().add(new ScenarioStep(step, ScenarioStep.DURATION_ID + value));
  }

  /**
   * Works like addDuration with PROMPT_ID, so a section's prompt is replaced rather than added
   * twice.
   */
  public void addPrompt(int step, String text) {
    ScenarioStep item = getPrompt(step);

    if (item != null) {
      item.setOverlayId(ScenarioStep.PROMPT_ID + text);
      return;
    }

    getItems().add(new ScenarioStep(step, ScenarioStep.PROMPT_ID + text));
  }

  /**
   * Opens an empty section right after section pop by moving every later entry up one: for pop 1,
   * entries of section 2 move to 3 and section 2 is left empty. Permanent entries at -2 move only
   * if pop is below -2.
   */
  public void addStep(int pop) {
    steps++;

    for (ScenarioStep item : getItems()) {
      if (item.getStep() > pop) {
        item.setStep(item.getStep() + 1);
      }
    }
  }

  /**
   * Finishes startup once a preloaded fullscreen graphic is ready: shows it with the second flag
   * false, arms auto-advance for the current section and runs completion.
   */
  public static void showOverlayScenario(Scenario scenario, Overlay overlay, ImageButton nextStepButton, Runnable completion) {
    overlay.toGraphic().changeVisibility(true, false);

    scenario.scheduleAutoAdvance(scenario.step, nextStepButton);

    completion.run();
  }

  public static void clearCrossSwitch(Scenario scenario) {
    scenario.crossSwitch = false;
  }

  /**
   * Prompt entries go to the prompt view, and every other entry is looked up in overlays, so a
   * duration entry is skipped when that lookup returns null. Does nothing once step reaches steps,
   * because handleNextStep then runs completion itself.
   */
  public static void showOverlay(Scenario scenario, TextView prompt, Overlays overlays, ImageButton nextStepButton, Runnable completion) {
    if (scenario.step == scenario.steps) {
      return;
    }

    boolean promptShown = false;

    for (ScenarioStep s : scenario.getItems()) {
      if (s.getStep() != scenario.step) {
        continue;
      }

      if (s.isPrompt()) {
        Scenario.showPrompt(s, prompt);

        promptShown = true;
      } else {
        Overlay overlay = overlays.get(s.getOverlayId());

        if (overlay == null) {
          continue;
        }

        if (overlay.isGraphic()) {
          overlay.toGraphic().changeVisibility(true, true);
        } else {
          overlay.changeVisibility(true);
        }
      }
    }

    // Hides a prompt left from an earlier section when this section has none.
    if (!promptShown) {
      ViewUtils.gone(prompt);
    }

    // handleNextStep disabled the button, and it becomes usable again only after the section is
    // shown.
    nextStepButton.setEnabled(true);
    ViewUtils.visible(nextStepButton);

    scenario.scheduleAutoAdvance(scenario.step, nextStepButton);

    completion.run();
  }

  /**
   * A null view is ignored; empty text clears and hides the view, and any other text is shown
   * scrolled to the top.
   */
  public static void showPrompt(ScenarioStep item, TextView prompt) {
    if (prompt == null) {
      return;
    }

    String text = item.getText();

    if (TextUtils.isEmpty(text)) {
      prompt.setText("");
      ViewUtils.gone(prompt);
    } else {
      ViewUtils.visible(prompt);

      prompt.setText(text);
      prompt.scrollTo(0, 0);
    }
  }

  /**
   * Replaces any pending auto-advance with a click posted after the section's duration, given in
   * seconds: text "2.5" becomes 2500 ms. Without a duration entry nothing is scheduled. The text
   * must parse as a float, or Float.parseFloat throws NumberFormatException.
   */
  public final void scheduleAutoAdvance(int step, ImageButton nextStepButton) {
    cancelAutoAdvance(nextStepButton);

    ScenarioStep duration = getDuration(step);

    if (duration == null) {
      return;
    }

    long delay = (int) (Float.parseFloat(duration.getText()) * 1000);

    // a zero duration lasts as long as the longest overlay of the step
    if (delay == 0) {
      // Only the section's own entries are searched, not permanent ones; if none has a positive
      // duration the delay stays 0 and the click runs as soon as the queue reaches it.
      for (String overlayId : getOverlayIdsForStep(step, false)) {
        Overlay overlay = FilmItApp.getSession().getOverlays().get(overlayId);

        if (overlay != null && delay < overlay.getDuration()) {
          delay = overlay.getDuration();
        }
      }
    }

    autoAdvance = nextStepButton::performClick;
    nextStepButton.postDelayed(autoAdvance, delay);
  }

  /**
   * Leaves autoAdvance set when the button is null, because removeCallbacks needs the view that
   * posted it.
   */
  void cancelAutoAdvance(ImageButton nextStepButton) {
    if (autoAdvance != null && nextStepButton != null) {
      nextStepButton.removeCallbacks(autoAdvance);
      autoAdvance = null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Scenario scenario = (Scenario) o;
    return id.equals(scenario.id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  /**
   * True when there are entries or at least one counted section, even if every section is empty.
   */
  public boolean exists() {
    return hasSteps() || hasSections();
  }

  public ScenarioStep getDuration(int step) {
    for (ScenarioStep item : getItems()) {
      if (item.getStep() == step && item.isDuration()) {
        return item;
      }
    }

    return null;
  }

  public ScenarioStep getPrompt(int step) {
    for (ScenarioStep item : getItems()) {
      if (item.getStep() == step && item.isPrompt()) {
        return item;
      }
    }

    return null;
  }

  public boolean hasDuration(int step) {
    return getDuration(step) != null;
  }

  public boolean hasPrompt(int step) {
    return getPrompt(step) != null;
  }

  /**
   * Counts sections, unlike hasSteps, which checks for entries; permanent entries alone make
   * hasSteps true with no sections.
   */
  public boolean hasSections() {
    return steps > 0;
  }

  public boolean hasSteps() {
    return !getItems().isEmpty();
  }

  /**
   * True when either the previous or the current section has any entry.
   */
  public boolean hasPreviousStep() {
    return hasStep(step-1) || hasStep(step);
  }

  public boolean hasStep(int step) {
    for (ScenarioStep item : getItems()) {
      if (item.getStep() == step) {
        return true;
      }
    }

    return false;
  }

  /**
   * With only permanent entries and steps at 0, this sets step to -1.
   */
  public void moveToLastStep() {
    if (hasSteps()) {
      step = steps-1;
    } else {
      step = ViewUtils.NO_ID;
    }
  }

  /**
   * Deletes every entry naming the overlay, then validateEpisodes collapses empty sections and
   * moves to the last section.
   */
  public void onOverlayRemoved(Overlay overlay) {
    Iterator<ScenarioStep> it = getItems().iterator();

    while (it.hasNext()) {
      ScenarioStep item = it.next();

      if (item.getOverlayId().equals(overlay.getId())) {
        it.remove();
      }
    }

    validateEpisodes(false);
  }

  public void removeDuration(int step) {
    ScenarioStep item = getDuration(step);

    if (item != null) {
      getItems().remove(item);
    }
  }

  public void removePrompt(int step) {
    ScenarioStep item = getPrompt(step);

    if (item != null) {
      getItems().remove(item);
    }
  }

  /**
   * Deletes the section's entries and moves later ones down one, so section numbers stay
   * contiguous; a removed entry equals step and is not shifted. The current position always moves
   * back one.
   */
  public void removeStep(int step) {
    Iterator<ScenarioStep> it = getItems().iterator();

    while (it.hasNext()) {
      ScenarioStep item = it.next();

      if (item.getStep() == step) {
        it.remove();
      }

      if (item.getStep() > step) {
        item.setStep(item.getStep()-1);
      }
    }

    this.step--;

    steps--;
  }

  public void handleNextStep(ImageButton nextStepButton, TextView prompt, Runnable completion) {
    cancelAutoAdvance(nextStepButton);

    nextStepButton.setEnabled(false);

    Overlays overlays = FilmItApp.getSession().getOverlays();

    // Set when the current section has a fullscreen graphic; if the next section has one too, the
    // switch is a cross switch.
    boolean fullscreen = false;

    List<String> currentIds = getOverlayIdsForStep(step, false);

    for (String id : currentIds) {
      Overlay overlay = overlays.get(id);
      if (overlay != null && overlay.isGraphic() && overlay.toGraphic().isFullscreen()) {
        fullscreen = true;
        break;
      }
    }

    List<String> nextIds = getOverlayIdsForStep(step+1, false);

    for (String id : nextIds) {
      Overlay overlay = overlays.get(id);

      if (overlay != null && overlay.isGraphic() && overlay.toGraphic().isFullscreen()) {
        if (fullscreen) {
          crossSwitch = true;

          // The next fullscreen graphic must be loaded before the current one goes; the preload
          // callback re-enables the button and runs this method again.
          if (!overlay.toGraphic().isLoaded()) {
            overlay.toGraphic().preload(() -> {
              nextStepButton.setEnabled(true);
              handleNextStep(nextStepButton, prompt, completion);
            });

            return;
          }
        }
      }
    }

    int delay = 0;

    // Overlays that the next section also uses are left visible across the switch.
    for (ScenarioStep item : getItems()) {
      if (item.getStep() == step && item.isOverlay()) {
        Overlay overlay = overlays.get(item.getOverlayId());

        if (overlay == null || nextIds.contains(overlay.getId())) {
          continue;
        }

        if (overlay.isGraphic()) {
          overlay.toGraphic().changeVisibility(false, true);
        } else {
          overlay.changeVisibility(false);
        }
      }
    }

    // The delay is the longest exit animation among the just-hidden graphics that have no
    // auto-hide; exits of 300 and 500 ms give 500.
    for (ScenarioStep item : getItems()) {
      if (item.getStep() == step && item.isOverlay()) {
        Overlay overlay = overlays.get(item.getOverlayId());

        if (overlay != null && overlay.isGraphic() && !overlay.toGraphic().isAutoHide() && !nextIds.contains(overlay.getId())) {
          int animationDuration = overlay.toGraphic().getAnimationDurationMs(OverlayGraphic.AnimationType.EXIT);

          if (animationDuration > delay) {
            delay = animationDuration;
          }
        }
      }
    }

    step++;

    // Past the last section, the button and prompt are hidden in a posted runnable that then runs
    // completion, and nothing new is shown.
    if (step == steps) {
      nextStepButton.post(() -> {
        ViewUtils.gone(nextStepButton);
        ViewUtils.gone(prompt);

        completion.run();
      });

      return;
    }

    for (ScenarioStep item : getItems()) {
      if (item.getStep() == step && item.isOverlay()) {
        Overlay overlay = overlays.get(item.getOverlayId());

        if (overlay == null || !overlay.isGraphic()) {
          continue;
        }

        // Fullscreen graphics of the new section are shown at once instead of after the delay, and
        // crossSwitch is cleared when their enter animation ends.
        if (overlay.toGraphic().isFullscreen()) {
          nextStepButton.postDelayed(
            () -> clearCrossSwitch(this),
            overlay.toGraphic().getAnimationDurationMs(OverlayGraphic.AnimationType.ENTER)
          );

          overlay.toGraphic().changeVisibility(true, true);
        }
      }
    }

    // showOverlay then shows the whole section, fullscreen graphics included again, and rearms
    // auto-advance.
    nextStepButton.postDelayed(() -> {
      Scenario.showOverlay(
        this,
        prompt,
        overlays,
        nextStepButton,
        completion
      );
    }, delay);
  }

  /**
   * Overlays outside the first section and the permanent set are hidden with the second flag
   * false, and then the entries are applied in list order. With a completion, the first fullscreen
   * graphic among the permanent and first-section entries is held back as activeGraphic and shown
   * once it is loaded. handler gates auto-advance and preloading.
   */
  public void resetToFirstStep(TextView prompt, Runnable completion, Handler handler, ImageButton nextStepButton, Runnable startTimer) {
    if (prompt != null && !hasPrompt(0)) {
      ViewUtils.gone(prompt);
    }

    step = ViewUtils.NO_ID;

    List<String> ids = getOverlayIdsForStep(step+1, true);

    for (Overlay overlay : FilmItApp.getSession().getOverlays().getItems()) {
      if (ids.contains(overlay.getId())) {
        continue;
      }

      if (overlay.isGraphic()) {
        overlay.toGraphic().changeVisibility(false, false);
      } else {
        overlay.changeVisibility(false);
      }
    }

    Overlay activeGraphic = null;

    for (ScenarioStep item : getItems()) {
      if (item.isPrompt()) {
        if (item.getStep() == 0) {
          showPrompt(item, prompt);
        }
      } else {
        Overlay overlay = FilmItApp.getSession().getOverlays().get(item.getOverlayId());

        if (overlay == null) {
          continue;
        }

        if (activeGraphic == null && overlay.isGraphic() && overlay.toGraphic().isFullscreen() && completion != null) {
          if (item.getStep() == OVERLAY_PERMANENT || ids.contains(overlay.getId())) {
            activeGraphic = overlay;

            continue;
          }
        }

        if (item.getStep() == OVERLAY_PERMANENT) {
          if (overlay.isGraphic()) {
            // Permanent overlays are always shown, with the second flag true only when no
            // completion is given.
            overlay.toGraphic().changeVisibility(true, completion == null);
          } else {
            overlay.changeVisibility(true);
          }

          continue;
        }

        boolean show = ids.contains(overlay.getId());

        if (overlay.isGraphic()) {
          overlay.toGraphic().changeVisibility(show, completion == null);
        } else {
          overlay.changeVisibility(show);
        }
      }
    }

    step = 0;

    if (completion != null) {
      // If the held graphic still needs loading and a handler is given, completion waits for
      // preload and runs in showOverlayScenario; without a handler, completion runs at once and
      // the graphic is not shown here.
      if (activeGraphic == null || activeGraphic.toGraphic().isLoaded()) {
        if (handler != null) {
          scheduleAutoAdvance(step, nextStepButton);
        }

        if (activeGraphic != null) {
          activeGraphic.toGraphic().changeVisibility(true, false);
        }

        completion.run();
      } else if (handler != null) {
        Overlay graphic = activeGraphic;

        graphic.toGraphic().preload(() -> {
          showOverlayScenario(this, graphic, nextStepButton, completion);
        });
      } else {
        completion.run();
      }
    }
  }

  /**
   * Returns the raw overlayId strings of the section's entries, prompts and durations included,
   * plus permanent ones when asked; callers look each one up and skip misses. A section equal to
   * steps yields an empty list, even with plusPermanent.
   */
  public final ArrayList<String> getOverlayIdsForStep(int step, boolean plusPermanent) {
    ArrayList<String> result = new ArrayList<>();

    if (step == steps) {
      return result;
    }

    for (ScenarioStep item : getItems()) {
      if (item.getStep() != step) {
        if (!plusPermanent || item.getStep() != OVERLAY_PERMANENT) {
          continue;
        }
      }

      result.add(item.getOverlayId());
    }

    return result;
  }

  /**
   * Adds the overlay to the current section without checking for duplicates.
   */
  public void addStep(String overlayId) {
    getItems().add(new ScenarioStep(step, overlayId));
  }

  public void addStep(int step, String overlayId) {
    getItems().add(new ScenarioStep(step, overlayId));
  }

  /**
   * Advances both the cursor and the section count; a cursor at OVERLAY_PERMANENT is first reset
   * to NO_ID with no sections. Scenarios.prepare calls this once per copied section.
   */
  public void createNextStep() {
    if (step == OVERLAY_PERMANENT) {
      step = ViewUtils.NO_ID;
      steps = 0;
    }

    step++;
    steps++;
  }

  @Override
  public Comparator<ScenarioStep> getComparator() {
    return (first, second) -> Integer.compare(first.getStep(), second.getStep());
  }

  /**
   * A blank title falls back to the id, and overlay entries with no matching overlay are dropped.
   * If no entries are left, everything resets; otherwise only one trailing section is dropped when
   * empty.
   */
  public void validate() {
    if (TextUtils.isEmpty(getTitle())) {
      setTitle(getId());
    }

    List<ScenarioStep> items = getItems();

    Iterator<ScenarioStep> it = items.iterator();

    while (it.hasNext()) {
      ScenarioStep item = it.next();

      if (!item.isOverlay()) {
        continue;
      }

      if (FilmItApp.getSession().getOverlays().get(item.getOverlayId()) == null) {
        it.remove();
      }
    }

    if (!hasSteps()) {
      getItems().clear();
      step = ViewUtils.NO_ID;
      steps = 0;

      return;
    }

    if (!hasStep(steps-1)) {
      steps--;
    }
  }

  // drops a section when it and the following one are both empty
  public void validateEpisodes(boolean preserveLast) {
    // Each removal shifts later entries down and restarts by recursion, after which the outer loop
    // goes on with the reduced steps. With entries at 0 and 3 of four sections, the entries at 3
    // move to 2 and three sections remain, so one of the two empty sections survives.
    for (int i=0;i<steps;i++) {
      // With preserveLast the last section is never checked; otherwise o equals steps, which i
      // never reaches.
      int o = preserveLast ? steps-1 : steps;

      if (i == o) {
        continue;
      }

      // A trailing empty section counts as followed by an empty one, so with entries only at 0 of
      // three sections, steps drops to 1.
      if (!hasStep(i)) {
        if (!hasStep(i+1)) {
          for (ScenarioStep item : getItems()) {
            if (item.getStep() > i) {
              item.setStep(item.getStep()-1);
            }
          }

          steps--;

          validateEpisodes(preserveLast);
        }
      }
    }

    // Runs at every recursion level and leaves the cursor on the last section.
    moveToLastStep();
  }
}
