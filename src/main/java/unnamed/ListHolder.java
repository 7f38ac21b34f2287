/*
 * Immutable holder for one List reference, stored as it is given.
 */
package unnamed;

import java.util.List;

public final class ListHolder {

    public final List items;

    public ListHolder(List items) {
        this.items = items;
    }
}
