/*
 * Guava Supplier that builds a new empty collection on each get, sized by expectedValuesPerKey.
 * Kind 0 gives an ArrayList, kind 1 a HashSetWithCapacity, and any other kind a
 * LinkedHashSetWithCapacity.
 */
package unnamed;

import com.google.common.base.Supplier;

import java.io.Serializable;
import java.util.ArrayList;

public final class CollectionSupplier implements Supplier, Serializable {
    public final int kind;
    public final int expectedValuesPerKey;

    public CollectionSupplier(int expectedValuesPerKey, int kind) {
        this.kind = kind;
        // Every branch runs the same nonnegative check, so a negative count fails at construction
        // whatever the kind.
        switch (kind) {
            case 1:
                PreconditionChecks.checkNonnegative(expectedValuesPerKey, "expectedValuesPerKey");
                this.expectedValuesPerKey = expectedValuesPerKey;
                return;
            case 2:
                PreconditionChecks.checkNonnegative(expectedValuesPerKey, "expectedValuesPerKey");
                this.expectedValuesPerKey = expectedValuesPerKey;
                return;
            default:
                PreconditionChecks.checkNonnegative(expectedValuesPerKey, "expectedValuesPerKey");
                this.expectedValuesPerKey = expectedValuesPerKey;
                return;
        }
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        int i = this.kind;
        int i2 = this.expectedValuesPerKey;
        switch (i) {
            case 0:
                // The count is the initial capacity; for example, 3 yields an empty ArrayList with
                // room for three elements before it grows.
                return new ArrayList(i2);
            case 1:
                return new HashSetWithCapacity(i2);
            default:
                return new LinkedHashSetWithCapacity(i2);
        }
    }
}
