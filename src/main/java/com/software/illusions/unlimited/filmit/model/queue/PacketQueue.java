/*
 * Keeps a concurrent queue of DataBuffer objects with a running byte total and an optional
 * listener that is called after each successful add.
 */
package com.software.illusions.unlimited.filmit.model.queue;

import com.software.illusions.unlimited.filmit.model.DataBuffer;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

import lombok.Getter;
import lombok.Setter;

public class PacketQueue
        extends ConcurrentLinkedQueue<DataBuffer> {

    @Setter
    public Listener listener;
    @Getter
    protected volatile long sizeBytes;

    private static final AtomicLongFieldUpdater<PacketQueue> SIZE_BYTES =
            AtomicLongFieldUpdater.newUpdater(PacketQueue.class, "sizeBytes");

    @Override
    public boolean add(DataBuffer buffer) {
        // Counts buffer capacity, not bytes remaining. The total is raised before the element is
        // queued, so a concurrent reader may briefly count a packet that is not yet there.
        SIZE_BYTES.addAndGet(this, buffer.getData().capacity());
        boolean actionCode = super.add(buffer);
        if (actionCode && listener != null) {
            listener.onPacketAdded(buffer);
        }
        return actionCode;
    }

    @Override
    public DataBuffer poll() {
        DataBuffer buffer = super.poll();
        // Polling an empty queue leaves the total unchanged; each removed buffer subtracts its
        // current capacity.
        if (buffer != null) {
            SIZE_BYTES.addAndGet(this, -buffer.getData().capacity());
        }
        return buffer;
    }

    public interface Listener {
        void onPacketAdded(DataBuffer buffer);
    }
}
