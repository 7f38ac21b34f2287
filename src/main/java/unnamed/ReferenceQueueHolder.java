/*
 * Cache segment that owns a ReferenceQueue for collected references and hands that queue to the
 * inherited processing when stale entries are expunged.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class ReferenceQueueHolder extends ConcurrentCacheSegment
{
    public final ReferenceQueue referenceQueue = new ReferenceQueue();

    public ReferenceQueueHolder(ConcurrentCacheMap map, int capacity)
    {
        super(map, capacity);
    }

    // Discards every reference still waiting in the queue
    @Override
    public final void drainReferenceQueue()
    {
        ReferenceQueue queue = this.referenceQueue;
        while(queue.poll() != null);
    }

    @Override
    public final void expungeStaleEntries()
    {
        // Passes this segment's own queue to the superclass's processReferenceQueue.
        processReferenceQueue(this.referenceQueue);
    }

    @Override
    public final ConcurrentCacheSegment getThis()
    {
        return this;
    }
}
