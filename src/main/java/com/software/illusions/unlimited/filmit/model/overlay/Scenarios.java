/*
 * Keeps the saved scenarios ordered by index and builds one merged scenario from them. prepare
 * flattens every selected scenario that has entries into a fresh Scenario, copying permanent
 * entries and renumbering sections so they run on across scenarios. It then rewinds the merged
 * scenario with resetToFirstStep. isCrossSwitch reads the merged scenario, and editingItem is held
 * separately.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.os.Handler;
import android.widget.ImageButton;
import android.widget.TextView;

import com.software.illusions.unlimited.filmit.model.SettingsList;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class Scenarios extends SettingsList<Scenario> {
  @Getter
  @Setter
  private transient Scenario editingItem;
  @Getter
  private transient Scenario scenario;

  public Scenarios() {
  }

  public Scenarios(boolean defaultItemsOnly) {
    super(defaultItemsOnly);
  }

  /**
   * A new scenario gets the last item's index plus one; the first one added, and any already
   * contained by id, keep their index.
   */
  @Override
  public void add(Scenario item) {
    List<Scenario> items = getItems();

    if (!items.isEmpty()) {
      if (!items.contains(item)) {
        item.setIndex(items.get(items.size() - 1).getIndex() + 1);
      }
    }

    super.add(item);
  }

  public int getSize() {
    return getItems().size();
  }

  /**
   * False until prepare has built a merged scenario.
   */
  public boolean isCrossSwitch() {
    if (scenario == null) {
      return false;
    }

    return scenario.isCrossSwitch();
  }

  /**
   * Only selected scenarios count: hasScenario needs entries, and hasSections needs counted
   * sections.
   */
  public boolean hasScenario() {
    for (Scenario scenario : getItems()) {
      if (scenario.isSelected() && scenario.hasSteps()) {
        return true;
      }
    }

    return false;
  }

  public boolean hasSections() {
    for (Scenario scenario : getItems()) {
      if (scenario.isSelected() && scenario.hasSections()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public Comparator<Scenario> getComparator() {
    return (first, second) -> Integer.compare(first.getIndex(), second.getIndex());
  }

  public void onIndexChanged() {
    sort();
  }

  /**
   * Each scenario prunes its entries and repairs itself; then scenarios with no entries left are
   * dropped and the rest reindexed.
   */
  public void onOverlayRemoved(Overlay overlay) {
    for (Scenario scenario : getItems()) {
      scenario.onOverlayRemoved(overlay);

      scenario.validate();
    }

    validate();
  }

  public void prepare(final TextView prompt, final Runnable completion, final Handler handler, final ImageButton nextStepButton, Runnable startTimer) {
    // Cancels the old merged scenario's pending click before it is replaced.
    if (Scenarios.this.scenario != null) {
      Scenarios.this.scenario.cancelAutoAdvance(nextStepButton);
    }
    Scenarios.this.scenario = new Scenario();

    // Global section number shared by all merged scenarios: with scenario A of two sections and B
    // of three, B's section 0 becomes 2.
    int step = -1;

    for (Scenario scenario : getItems()) {
      scenario.sort();

      for (ScenarioStep item : scenario.getItems()) {
        // Permanent entries are copied before the check below, from any selected scenario.
        if (scenario.isSelected() && item.getStep() == Scenario.OVERLAY_PERMANENT) {
          Scenarios.this.scenario.addStep(Scenario.OVERLAY_PERMANENT, item.getOverlayId());
        }
      }

      if ((!scenario.isSelected() || !scenario.hasSteps())) {
        continue;
      }

      for (int i=0;i<scenario.getSteps();i++) {
        step++;

        // Called even for empty sections, so the merged count stays in step with the global
        // number.
        Scenarios.this.scenario.createNextStep();

        if (!scenario.hasStep(i)) {
          continue;
        }

        for (ScenarioStep item : scenario.getItems()) {
          if (item.getStep() == i) {
            if (item.isPrompt()) {
              Scenarios.this.scenario.addPrompt(step, item.getText());
            } else if(item.isDuration()) {
              Scenarios.this.scenario.addDuration(step, item.getText());
            } else {
              Scenarios.this.scenario.addStep(step, item.getOverlayId());
            }
          }
        }
      }
    }

    Scenarios.this.scenario.resetToFirstStep(prompt, completion, handler, nextStepButton, startTimer);
  }

  /**
   * Drops scenarios with no entries and renumbers the rest 0, 1, 2 in list order.
   */
  public void validate() {
    List<Scenario> items = getItems();

    Iterator<Scenario> it = items.iterator();

    int i = -1;
    while (it.hasNext()) {
      Scenario item = it.next();

      if (!item.hasSteps()) {
        it.remove();

        continue;
      } else {
        i++;
      }

      item.setIndex(i);
    }
  }
}
