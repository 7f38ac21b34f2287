/*
 * NavigableSet view of the keys of a NavigableMap held as the delegate. Each navigation call maps
 * to the matching key method of the map. Range views return the navigable key set of the matching
 * submap, so they stay backed by the map. The plain SortedSet range overloads fix the usual
 * bounds: head exclusive, sub inclusive-to-exclusive, tail inclusive.
 */
package unnamed;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.annotation.CheckForNull;

public class NavigableMapKeySet extends SortedMapKeySet implements NavigableSet {
    public NavigableMapKeySet(Map map) {
        // Every method casts the delegate to NavigableMap, so the map passed in must be one even
        // though any Map is accepted here.
        super(map);
    }

    @Override
    @CheckForNull
    public Object ceiling(Object key) {
        return ((NavigableMap) this.delegate).ceilingKey(key);
    }

    @Override
    public final Map map() {
        return (NavigableMap) this.delegate;
    }

    @Override
    public Iterator<Object> descendingIterator() {
        // Walks keys from highest to lowest through the map's descending key set.
        return descendingSet().iterator();
    }

    @Override
    public NavigableSet<Object> descendingSet() {
        return ((NavigableMap) this.delegate).descendingKeySet();
    }

    @Override
    public final SortedMap sortedMap() {
        return (NavigableMap) this.delegate;
    }

    @Override
    @CheckForNull
    public Object floor(Object key) {
        return ((NavigableMap) this.delegate).floorKey(key);
    }

    @Override
    public NavigableSet<Object> headSet(Object toKey, boolean inclusive) {
        return ((NavigableMap) this.delegate).headMap(toKey, inclusive).navigableKeySet();
    }

    @Override
    @CheckForNull
    public Object higher(Object key) {
        return ((NavigableMap) this.delegate).higherKey(key);
    }

    @Override
    @CheckForNull
    public Object lower(Object key) {
        return ((NavigableMap) this.delegate).lowerKey(key);
    }

    @Override
    @CheckForNull
    public Object pollFirst() {
        // Removes the lowest entry from the map itself and returns its key; Maps.keyOrNull yields
        // null when the map is empty.
        return Maps.keyOrNull(((NavigableMap) this.delegate).pollFirstEntry());
    }

    @Override
    @CheckForNull
    public Object pollLast() {
        return Maps.keyOrNull(((NavigableMap) this.delegate).pollLastEntry());
    }

    @Override
    public NavigableSet<Object> subSet(Object fromKey, boolean fromInclusive, Object toKey, boolean toInclusive) {
        return ((NavigableMap) this.delegate).subMap(fromKey, fromInclusive, toKey, toInclusive).navigableKeySet();
    }

    @Override
    public NavigableSet<Object> tailSet(Object fromKey, boolean inclusive) {
        return ((NavigableMap) this.delegate).tailMap(fromKey, inclusive).navigableKeySet();
    }

    @Override
    public SortedSet<Object> headSet(Object toKey) {
        return headSet(toKey, false);
    }

    @Override
    public SortedSet<Object> subSet(Object fromKey, Object toKey) {
        // For example, subSet(2, 5) over integer keys covers 2, 3 and 4.
        return subSet(fromKey, true, toKey, false);
    }

    @Override
    public SortedSet<Object> tailSet(Object fromKey) {
        return tailSet(fromKey, true);
    }
}
