/*
 * Read-only list view made of one element followed by the elements of an array. The array is kept
 * by reference, so later changes to it show through the list.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.math.IntMath;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

public final class PrependedList<E> extends AbstractList<E> implements Serializable, RandomAccess {
    private static final long serialVersionUID = 0;
    public final E first;
    public final E[] rest;

    public PrependedList(E first, E[] rest) {
        this.first = first;
        // A null array throws NullPointerException; first may be null.
        this.rest = Preconditions.checkNotNull(rest);
    }

    @Override // java.util.AbstractList, java.util.List
    public final E get(int i) {
        Preconditions.checkElementIndex(i, size());
        // Index 0 gives first; index i gives rest[i - 1]. Example: with rest of length 2, size is
        // 3 and get(2) returns rest[1].
        return i == 0 ? this.first : this.rest[i - 1];
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        // saturatedAdd caps the size at Integer.MAX_VALUE instead of overflowing.
        return IntMath.saturatedAdd(this.rest.length, 1);
    }
}
