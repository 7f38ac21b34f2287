/*
 * Models one table cell at row i and column j that holds either text or a number, with
 * VALUE_DEFAULT in value marking text. getText formats numbers by precision, and measure sets
 * width and measuredWidth from a Paint, adding padding by weightType.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Paint;

import com.software.illusions.unlimited.filmit.utils.MathUtils;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class TableCell {
  /**
   * Marks text cells; a numeric cell that holds exactly this value reads as text.
   */
  protected static final float VALUE_DEFAULT = -Integer.MAX_VALUE;

  @Getter
  @Setter
  private int i;
  @Getter
  @Setter
  private int j;
  @Setter
  private String text;
  @Getter
  @Setter
  private float value;
  @Getter
  @Setter
  private transient int width = 0;
  @Getter
  private transient int measuredWidth = 0;
  @Getter @Setter
  private int precision;
  @Getter
  @Setter
  private int weightType;

  public TableCell(int row, int column, int weightType, float value, int precision) {
    this(row, column, weightType);

    this.value = value;
    this.precision = precision;
  }

  public TableCell(int row, int column, int weightType, String text) {
    this(row, column, weightType);

    this.text = text;
    this.value = VALUE_DEFAULT;
  }

  /**
   * This form leaves value at 0 and text null, so the cell reads as the number "0".
   */
  public TableCell(int row, int column, int weightType) {
    this.i = row;
    this.j = column;
    this.weightType = weightType;
  }

  /**
   * Equality and hash use position only and ignore content.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TableCell tableCell = (TableCell) o;
    return i == tableCell.i &&
            j == tableCell.j;
  }

  @Override
  public int hashCode() {
    return Objects.hash(i, j);
  }

  public String getText() {
    if (isText()) {
      return text;
    }

    // Precision 0 drops the fraction by an int cast: 3.7 gives "3" and -3.7 gives "-3".
    if (precision == 0) {
      return String.valueOf((int)value);
    }

    return String.valueOf(MathUtils.round(value, precision));
  }

  public boolean isText() {
    return Float.compare(value, VALUE_DEFAULT) == 0;
  }

  public void measure(Paint paint, int padding, boolean digits) {
    // Adding 0.5 before truncating rounds to the nearest pixel. With digits, a numeric cell's
    // width comes from the text "99" whatever its value, while measuredWidth gets the real text.
    width = measuredWidth = (int)(paint.measureText((!isText() &&digits ? "99" : getText())) + 0.5f);

    if (!isText() && digits) {
      measuredWidth = (int)(paint.measureText(getText()) + 0.5f);
    }

    // weightType 2 adds padding on both sides and 0 on one side: text 40 px wide with padding 8
    // gives 56 and 48. Other types add nothing.
    if (weightType == 2) {
      width = 2*padding + width;
    } else if (weightType == 0) {
      width += padding;
    }
  }
}
