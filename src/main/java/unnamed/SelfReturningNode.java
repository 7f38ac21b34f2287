package unnamed;

/**
 * A {@code ConcurrentCacheSegment} whose next link is itself.
 */
public final class SelfReturningNode extends ConcurrentCacheSegment {
    public SelfReturningNode(ConcurrentCacheMap map, int expectedSize) {
        super(map, expectedSize);
    }

    /**
     * Following getNext from this node loops forever. Callers must stop by identity.
     */
    @Override
    public final ConcurrentCacheSegment getNext() {
        return this;
    }
}
