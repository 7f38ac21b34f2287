/*
 * Iterates the entries of a map that holds a primary run of entries plus an overflow map. Kind 0
 * reads a ListEntryMap's entryList, and any other kind reads an ArrayEntryMap's entries array up
 * to entryCount. Primary entries come first by index, then the overflow map's entry-set iterator
 * takes over. index tracks the last primary position returned, and canRemove allows one remove
 * after each next.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

public final class EntryIterator implements Iterator {
    public final AbstractMap map;
    public final int kind;
    public boolean canRemove;
    public Iterator delegateIterator;
    public int index;

    public EntryIterator(AbstractMap abstractMap, int kind) {
        this.kind = kind;
        this.map = abstractMap;
        // Starts one before the first slot, so the first next() moves index to 0.
        this.index = -1;
    }

    public final Iterator getDelegateIterator() {
        int i = this.kind;
        AbstractMap abstractMap = this.map;
        switch (i) {
            case 0:
                // The overflow iterator is created only when first needed and is then reused, so
                // it keeps its position across calls.
                if (this.delegateIterator == null) {
                    this.delegateIterator = ((ListEntryMap)abstractMap).overflowEntries.entrySet().iterator();
                }
                return this.delegateIterator;

            default:
                if (this.delegateIterator == null) {
                    this.delegateIterator = ((ArrayEntryMap)abstractMap).overflowEntries.entrySet().iterator();
                }
                return this.delegateIterator;
        }
    }

    @Override
    public final boolean hasNext() {
        int i = this.kind;
        AbstractMap abstractMap = this.map;
        switch (i) {
            case 0:
                int i2 = this.index;
                ListEntryMap listMap = (ListEntryMap)abstractMap;
                // More entries remain if the next index falls inside the primary run, or if the
                // overflow map is non-empty and its iterator still has entries. For example, with
                // 2 primary entries and index 1, only the overflow map decides.
                return i2 + 1 < listMap.entryList.size() || !listMap.overflowEntries.isEmpty() && getDelegateIterator().hasNext();

            default:
                int i3 = this.index;
                ArrayEntryMap arrayMap = (ArrayEntryMap)abstractMap;
                return i3 + 1 < arrayMap.entryCount || !arrayMap.overflowEntries.isEmpty() && getDelegateIterator().hasNext();
        }
    }

    @Override
    public final Object next() {
        int i = this.kind;
        AbstractMap abstractMap = this.map;
        switch (i) {
            case 0:
                this.canRemove = true;
                int i2 = this.index + 1;
                this.index = i2;
                ListEntryMap listMap = (ListEntryMap)abstractMap;
                // Once past the primary run, index keeps climbing while entries come from the
                // overflow iterator.
                return i2 < listMap.entryList.size() ? (Map.Entry) listMap.entryList.get(this.index) : (Map.Entry) getDelegateIterator().next();

            default:
                this.canRemove = true;
                int i3 = this.index + 1;
                this.index = i3;
                ArrayEntryMap arrayMap = (ArrayEntryMap)abstractMap;
                return i3 < arrayMap.entryCount ? (ArrayMapEntry) arrayMap.entries[i3] : (Map.Entry) getDelegateIterator().next();
        }
    }

    @Override
    public final void remove() {
        int i = this.kind;
        AbstractMap abstractMap = this.map;
        switch (i) {
            case 0:
                if (!this.canRemove) {
                    throw new IllegalStateException("remove() was called before next()");
                }
                // The flag is cleared first, so a second remove without a next() in between
                // throws.
                this.canRemove = false;
                int i2 = ListEntryMap.DEFAULT_CAPACITY;
                ListEntryMap listMap = (ListEntryMap)abstractMap;
                listMap.checkMutable();
                // Removing a primary entry shifts later entries down one slot, so index steps back
                // by one. For example, removing at 2 leaves index 1, and the next call reads the
                // entry that moved into slot 2.
                if (this.index < listMap.entryList.size()) {
                    listMap.removeEntryAt(this.index--);
                    return;
                } else {
                    // Past the primary run, the overflow iterator removes its own current entry.
                    getDelegateIterator().remove();
                    return;
                }

            default:
                if (!this.canRemove) {
                    throw new IllegalStateException("remove() was called before next()");
                }
                this.canRemove = false;
                int i3 = ArrayEntryMap.DEFAULT_CAPACITY;
                ArrayEntryMap arrayMap = (ArrayEntryMap)abstractMap;
                arrayMap.checkMutable();
                int i4 = this.index;
                if (i4 < arrayMap.entryCount) {
                    this.index = i4 - 1;
                    arrayMap.removeEntryAt(i4);
                    return;
                } else {
                    getDelegateIterator().remove();
                    return;
                }
        }
    }
}
