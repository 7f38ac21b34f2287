/*
 * Set view over a CompactMap: kind 0 acts as the entry set and any other kind as the key set. Each
 * lookup, iteration or removal first asks the map for a delegateMap. When one exists, the call
 * goes to that map's entry or key set; otherwise it works on the compact arrays directly. size and
 * clear go straight to the map, and changes made through the view change the map.
 */
package unnamed;

import com.google.common.base.Objects;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class MapViewSet extends AbstractSet {
    public final int kind;
    public final CompactMap map;

    public MapViewSet(CompactMap compactMap, int i) {
        this.kind = i;
        this.map = compactMap;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final void clear() {
        switch (this.kind) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean contains(Object obj) {
        switch (this.kind) {
            case 0:
                CompactMap compactMap = this.map;
                Map delegateMap = compactMap.delegateMap();
                // When entries live in the delegate map, the compact arrays are not consulted at
                // all.
                if (delegateMap != null) {
                    return delegateMap.entrySet().contains(obj);
                }
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    int indexOf = compactMap.indexOf(entry.getKey());
                    // An entry matches only if its key is present and the value stored at that
                    // slot equals the entry's value, with Objects.equal treating two nulls as
                    // equal. Objects that are not Map.Entry are never contained.
                    if (indexOf != -1 && Objects.equal(compactMap.valuesArray()[indexOf], entry.getValue())) {
                        return true;
                    }
                }
                return false;
            default:
                return this.map.containsKey(obj);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable, java.util.Set
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                CompactMap compactMap = this.map;
                Map delegateMap = compactMap.delegateMap();
                if (delegateMap != null) {
                    return delegateMap.entrySet().iterator();
                }
                return new CompactMapIterator(compactMap, 1);
            default:
                CompactMap compactMap2 = this.map;
                Map delegateMap2 = compactMap2.delegateMap();
                if (delegateMap2 != null) {
                    return delegateMap2.keySet().iterator();
                }
                return new CompactMapIterator(compactMap2, 0);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean remove(Object obj) {
        switch (this.kind) {
            case 0:
                CompactMap compactMap = this.map;
                Map delegateMap = compactMap.delegateMap();
                if (delegateMap != null) {
                    return delegateMap.entrySet().remove(obj);
                }
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    // An uninitialized map holds nothing, so false is returned before the table is
                    // touched.
                    if (!compactMap.isUninitialized()) {
                        int hashSeed = compactMap.hashSeed();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        Object table = compactMap.table;
                        java.util.Objects.requireNonNull(table);
                        // Key and value are matched together, so an entry is removed only when
                        // both agree, and -1 means no match. On a match, removeEntry drops that
                        // slot, elementCount falls by one and the modification count is bumped.
                        int remove = CompactTableOps.remove(key, value, hashSeed, table, compactMap.keys(), compactMap.nextPointers(), compactMap.valuesArray());
                        if (remove != -1) {
                            compactMap.removeEntry(remove, hashSeed);
                            compactMap.elementCount--;
                            compactMap.incrementModCount();
                            return true;
                        }
                    }
                }
                return false;
            default:
                CompactMap compactMap2 = this.map;
                Map delegateMap2 = compactMap2.delegateMap();
                if (delegateMap2 != null) {
                    return delegateMap2.keySet().remove(obj);
                }
                // Key removal succeeds unless removeKey returns the NOT_FOUND sentinel.
                return compactMap2.removeKey(obj) != CompactMap.NOT_FOUND;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        switch (this.kind) {
            case 0:
                return this.map.size();
            default:
                return this.map.size();
        }
    }
}
