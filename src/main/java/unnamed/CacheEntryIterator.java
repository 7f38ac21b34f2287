/*
 * Walks the live entries of one of two segmented map types, with the type chosen once by the
 * variant set in the constructor. The iterator always holds one entry ahead in nextEntry. To
 * refill it, advance first follows the current bucket chain (advanceInChain), then scans lower
 * buckets of the current table (advanceInTable), then moves to lower-index segments, skipping
 * those with a zero count. A node becomes an entry only if its key and value are non-null. For
 * variant 0, cache.i(node, now) must also be false. hasNext checks the held entry, next hands it
 * out and pre-fetches the following one, and remove deletes the last returned key through the map.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Iterates the live entries of a segmented map, walking the segments from last to first.
 * Variant 0 iterates a {@code com.google.common.cache.e}, variant 1 a {@link ConcurrentCacheMap}.
 */
public abstract class CacheEntryIterator implements Iterator {
    public final int variant;
    /**
     * Set by next and cleared by remove, so calling remove twice without a next in between fails
     * its state check.
     */
    public Map.Entry lastReturned;
    public final AbstractMap map;
    /**
     * Look-ahead entry; null means iteration is finished.
     */
    public Map.Entry nextEntry;
    /**
     * Chain node examined most recently. advanceInChain resumes from its successor.
     */
    public Object nextNode;
    /**
     * Declared as a lock but holds the current segment object. The finally blocks cast it back to
     * run that segment's post-read call.
     */
    public ReentrantLock segment;
    /**
     * Next segment to visit, counting down from the last; below zero once every segment is taken.
     */
    public int segmentIndex;
    public AtomicReferenceArray table;
    /**
     * Next bucket index to scan, counting down. The initial -1 means the first advance finds no
     * table work and goes straight to the segments.
     */
    public int entryIndex = -1;

    /**
     * Starts at the highest segment and pre-fetches, so hasNext is correct before the first next.
     */
    public CacheEntryIterator(ConcurrentCacheMap concurrentCacheMap) {
        this.variant = 1;
        this.map = concurrentCacheMap;
        this.segmentIndex = concurrentCacheMap.segments.length - 1;
        advance();
    }

    public final void advance() {
        switch (this.variant) {
            case 0:
                // Cleared first, so if nothing live remains, nextEntry stays null and hasNext
                // returns false.
                this.nextEntry = null;
                if (advanceInChain() || advanceInTable()) {
                    return;
                }
                while (true) {
                    int i = this.segmentIndex;
                    if (i >= 0) {
                        com.google.common.cache.d[] cacheSegments = ((com.google.common.cache.e) this.map).c;
                        this.segmentIndex = i - 1;
                        com.google.common.cache.d cacheSegment = cacheSegments[i];
                        this.segment = cacheSegment;
                        // Segments with a zero count are skipped without reading their table.
                        if (cacheSegment.b != 0) {
                            this.table = cacheSegment.f;
                            // Buckets are scanned from the highest index down to 0.
                            this.entryIndex = this.table.length() - 1;
                            if (advanceInTable()) {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                }
            // Same walk as variant 0, over ConcurrentCacheMap segments and their count and table
            // fields.
            default:
                this.nextEntry = null;
                if (advanceInChain() || advanceInTable()) {
                    return;
                }
                while (true) {
                    int i2 = this.segmentIndex;
                    if (i2 >= 0) {
                        ConcurrentCacheSegment[] concurrentCacheSegments = ((ConcurrentCacheMap) this.map).segments;
                        this.segmentIndex = i2 - 1;
                        ConcurrentCacheSegment concurrentCacheSegment = concurrentCacheSegments[i2];
                        this.segment = concurrentCacheSegment;
                        if (concurrentCacheSegment.count != 0) {
                            this.table = concurrentCacheSegment.table;
                            this.entryIndex = this.table.length() - 1;
                            if (advanceInTable()) {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                }
        }
    }

    /**
     * Returns true and sets nextEntry only when the key and its value are both non-null. The value
     * is read only when the key is non-null. postReadCleanup runs in the finally block, so it also
     * runs on a false return or an exception.
     */
    public boolean setNextFromNode(LocalCacheNode node) {
        ConcurrentCacheMap concurrentCacheMap = (ConcurrentCacheMap) this.map;
        try {
            Object key = node.getKey();
            Object value = node.getKey() != null ? node.getValue() : null;
            if (value == null) {
                return false;
            }
            this.nextEntry = new StrongCacheEntry(concurrentCacheMap, key, value);
        } finally {
            ((ConcurrentCacheSegment) this.segment).postReadCleanup();
        }
        return true;
    }

    /**
     * The current reading of cache.p is taken once and passed to cache.i. The value counts only
     * when the key is non-null, the referenced value is non-null, and cache.i returns false. The
     * segment's m() runs in every case through finally.
     */
    public boolean setNextFromCacheNode(CacheNode node) {
        com.google.common.cache.e cache = (com.google.common.cache.e) this.map;
        try {
            long now = cache.p.read();
            Object key = node.getKey();
            Object key2 = node.getKey();
            Object value = null;
            if (key2 != null) {
                Object liveValue = node.getValueReference().get();
                if (liveValue != null && !cache.i(node, now)) {
                    value = liveValue;
                }
            }
            if (value == null) {
                return false;
            }
            this.nextEntry = new WeakCacheEntry(cache, key, value);
        } finally {
            ((com.google.common.cache.d) this.segment).m();
        }
        return true;
    }

    /**
     * The entry is saved in lastReturned before advance overwrites nextEntry, and it is returned
     * from there. An exhausted iterator throws NoSuchElementException.
     */
    public WeakCacheEntry nextCacheEntry() {
        WeakCacheEntry weakCacheEntry = (WeakCacheEntry) this.nextEntry;
        if (weakCacheEntry != null) {
            this.lastReturned = weakCacheEntry;
            advance();
            return (WeakCacheEntry) this.lastReturned;
        }
        throw new NoSuchElementException();
    }

    public StrongCacheEntry nextSimpleEntry() {
        StrongCacheEntry strongCacheEntry = (StrongCacheEntry) this.nextEntry;
        if (strongCacheEntry != null) {
            this.lastReturned = strongCacheEntry;
            advance();
            return (StrongCacheEntry) this.lastReturned;
        }
        throw new NoSuchElementException();
    }

    /**
     * Moves along the successors of nextNode and stops at the first live one, leaving nextNode on
     * it so the next call resumes after it. At the end of the chain nextNode becomes null and the
     * method returns false.
     */
    public final boolean advanceInChain() {
        switch (this.variant) {
            case 0:
                Object node = this.nextNode;
                if (node != null) {
                    while (true) {
                        CacheNode next = ((CacheNode) node).getNext();
                        this.nextNode = next;
                        if (next != null) {
                            if (setNextFromCacheNode(next)) {
                                return true;
                            }
                            node = this.nextNode;
                        } else {
                            break;
                        }
                    }
                }
                return false;
            default:
                Object node2 = this.nextNode;
                if (node2 != null) {
                    while (true) {
                        LocalCacheNode next2 = ((LocalCacheNode) node2).getNext();
                        this.nextNode = next2;
                        if (next2 != null) {
                            if (setNextFromNode(next2)) {
                                return true;
                            }
                            node2 = this.nextNode;
                        } else {
                            break;
                        }
                    }
                }
                return false;
        }
    }

    public final boolean advanceInTable() {
        switch (this.variant) {
            case 0:
                CacheNode cacheNode;
                do {
                    int i = this.entryIndex;
                    if (i < 0) {
                        return false;
                    }
                    AtomicReferenceArray currentTable = this.table;
                    this.entryIndex = i - 1;
                    cacheNode = (CacheNode) currentTable.get(i);
                    this.nextNode = cacheNode;
                } while (cacheNode == null || !setNextFromCacheNode(cacheNode) && !advanceInChain());
                return true;
            default:
                LocalCacheNode localCacheNode;
                do {
                    int i2 = this.entryIndex;
                    if (i2 < 0) {
                        return false;
                    }
                    AtomicReferenceArray currentTable2 = this.table;
                    this.entryIndex = i2 - 1;
                    localCacheNode = (LocalCacheNode) currentTable2.get(i2);
                    this.nextNode = localCacheNode;
                } while (localCacheNode == null || !setNextFromNode(localCacheNode) && !advanceInChain());
                return true;
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.variant) {
            case 0:
                if (((WeakCacheEntry) this.nextEntry) != null) {
                    return true;
                }
                return false;
            default:
                return ((StrongCacheEntry) this.nextEntry) != null;
        }
    }

    @Override // java.util.Iterator
    public Object next() {
        switch (this.variant) {
            case 0:
                return nextCacheEntry();
            default:
                return nextSimpleEntry();
        }
    }

    /**
     * Removes the mapping by the key of the last returned entry, then clears lastReturned so the
     * same entry cannot be removed twice.
     */
    @Override // java.util.Iterator
    public final void remove() {
        switch (this.variant) {
            case 0:
                // Throws IllegalStateException when next has not been called since the last
                // remove.
                Preconditions.checkState(((WeakCacheEntry) this.lastReturned) != null);
                Object key = ((WeakCacheEntry) this.lastReturned).key;
                ((com.google.common.cache.e) this.map).remove(key);
                this.lastReturned = null;
                return;
            default:
                PreconditionChecks.checkRemove(((StrongCacheEntry) this.lastReturned) != null);
                Object key2 = ((StrongCacheEntry) this.lastReturned).key;
                ((ConcurrentCacheMap) this.map).remove(key2);
                this.lastReturned = null;
                return;
        }
    }

    /**
     * Variant 0 constructor; starts at the highest segment of cache.c and pre-fetches the first
     * entry.
     */
    public CacheEntryIterator(com.google.common.cache.e cache) {
        this.variant = 0;
        this.map = cache;
        this.segmentIndex = cache.c.length - 1;
        advance();
    }
}
