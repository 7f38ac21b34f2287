/*
 * Ties one scenario entry to a section number. The string is an overlay id, a prompt text after
 * PROMPT_ID or a duration after DURATION_ID, and the is-methods classify it by its first
 * character. Equality covers both fields.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.text.TextUtils;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ScenarioStep {
  public static final String PROMPT_ID = "#";
  public static final String DURATION_ID = "%";

  private int step;
  private String overlayId;

  public ScenarioStep(int step, String overlayId) {
    this.step = step;
    this.overlayId = overlayId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ScenarioStep step1 = (ScenarioStep) o;
    return step == step1.step &&
            Objects.equals(overlayId, step1.overlayId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(step, overlayId);
  }

  public boolean isPrompt() {
    return !TextUtils.isEmpty(overlayId) && overlayId.startsWith("#");
  }

  public boolean isDuration() {
    return !TextUtils.isEmpty(overlayId) && overlayId.startsWith("%");
  }

  public boolean isOverlay() {
    return !isPrompt() && !isDuration();
  }

  /**
   * True when the string is longer than one character, whatever its kind.
   */
  public boolean hasText() {
    return !TextUtils.isEmpty(overlayId) && overlayId.length() > 1;
  }

  public String getText() {
    if (TextUtils.isEmpty(overlayId)) {
      return "";
    }

    // Strips every '#' and '%', not only the prefix: "#50% off" gives "50 off".
    return overlayId.replace("#", "").replace("%", "");
  }
}
