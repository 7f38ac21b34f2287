package unnamed;

import com.google.common.collect.AbstractSequentialIterator;

import java.util.AbstractQueue;

/**
 * Walks cache nodes from a start node in one direction and stops at the queue's head node.
 */
public final class NodeIterator extends AbstractSequentialIterator {
    public final int direction;
    public final AbstractQueue queue;

    /**
     * Creates a new iterator with the given first element.
     */
    public NodeIterator(AbstractQueue queue, CacheNode firstOrNull, int direction) {
        super(firstOrNull);
        this.direction = direction;
        this.queue = queue;
    }

    /**
     * Returns the element that follows {@code previous}, or {@code null} if no
     * elements remain. This method is invoked during each call to {@link
     * #next()} in order to compute the result of a <i>future</i> call to
     * {@code
     * next()}.
     */
    @Override
    public final Object computeNext(Object previous) {
        // Direction 0 follows next links; any other value follows previous links.
        switch(direction) {
            case 0:
                CacheNode next = ((CacheNode) previous).getNextEntry();
                // Reaching head ends iteration with null. queue must be a TreeHead or the cast
                // throws.
                return next == (QueueHead) ((TreeHead) queue).head ? null : next;
            default:
                CacheNode prev = ((CacheNode) previous).getPreviousEntry();
                return prev == (QueueHead) ((TreeHead) queue).head ? null : prev;
        }
    }
}
