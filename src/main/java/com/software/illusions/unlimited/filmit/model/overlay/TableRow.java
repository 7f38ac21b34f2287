/*
 * Holds one named numeric table row and formats its value according to its precision.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.software.illusions.unlimited.filmit.utils.MathUtils;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class TableRow {

    @Setter public int id;

    @Setter @Getter public String name;

    @Setter @Getter public float value;

    @Setter public int precision;

    /**
     * Equality and hashCode use only id, so rows with equal ids match whatever their name, value
     * or precision.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableRow tableRow = (TableRow) o;
        return id == tableRow.id;
    }

    public String getValueString() {
        // Precision 0 truncates toward zero (3.7 gives 3 and -3.7 gives -3); any other precision
        // goes through MathUtils.round.
        return precision == 0
                ? String.valueOf((int) value)
                : String.valueOf(MathUtils.round(value, precision));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
