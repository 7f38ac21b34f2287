/*
 * Serialization proxy for a ValueMap: readResolve replaces the deserialized holder with
 * values.values(), so readers get that object, not this one.
 */
package unnamed;

import java.io.Serializable;

public final class SerializedValues implements Serializable {
    private static final long serialVersionUID = 0;
    public final ValueMap values;

    public SerializedValues(ValueMap map) {
        this.values = map;
    }

    public Object readResolve() {
        return this.values.values();
    }
}
