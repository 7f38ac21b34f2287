package com.software.illusions.unlimited.filmit.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.Getter;
import lombok.Setter;

import unnamed.CameraLog;

/**
 * Base for frames backed by byte buffers that are recycled through a shared static pool.
 */
public class DataBuffer {

    @Setter
    @Getter
    protected long timestamp;
    @Getter
    protected ByteBuffer data;
    @Getter
    protected int dataSize;
    protected boolean corrupted;
    protected boolean consumed;
    // data queue and pool
    public static final ConcurrentLinkedQueue bufferPool = new ConcurrentLinkedQueue<ByteBuffer>();
    protected byte[] dataBytes;
    /**
     * Goes up on every getByteBuffer call and down in free().
     */
    public static int seizedBufferCount = 0;

    public static String describeBufferPool() {
        return CameraLog.w("byteBuffers " + bufferPool.size() + " seized buffers " + seizedBufferCount).append(DebugUtils.getStats()).toString();
    }

    public DataBuffer(DataBuffer src) {
        data = cloneBuffer(src.data);
        timestamp = src.timestamp;
        // Keeps the size that cloneBuffer set, which is the number of bytes copied.
    }

    public DataBuffer() {
    }

    /**
     * Retrieves a {@link ByteBuffer} from the bufferPool
     *
     * @param size The size of the requested buffer as an int
     * @return The {@link ByteBuffer}
     */
    public ByteBuffer getByteBuffer(int size) {
        // take a buffer from the queue
        ByteBuffer buffer = (ByteBuffer) bufferPool.poll();
        // Counted even when allocation fails and null is returned.
        synchronized (DataBuffer.class) {
            seizedBufferCount++;
        }
        if (buffer == null) {
            //allocate a new one if empty
            try {
                buffer = ByteBuffer.allocate(size);
            } catch (Throwable e) {
                // forcing a collection
                System.gc();
                FirebaseCrashlytics.getInstance().log(describeBufferPool());
                FirebaseCrashlytics.getInstance().recordException(new Exception("No memory allocate:"));
                e.printStackTrace();
            }
        } else if (buffer.capacity() < size) {
            //allocate a larger one if it was an old one
            try {
                buffer.clear();
                buffer = null;
                buffer = ByteBuffer.allocate(size);
            } catch (Throwable e) {
                System.gc();
                FirebaseCrashlytics.getInstance().log(describeBufferPool());
                FirebaseCrashlytics.getInstance().recordException(new Exception("No memory reallocate:"));
                e.printStackTrace();
            }
        }
        // The requested size, which can be less than the buffer's capacity.
        dataSize = size;
        return buffer;
    }

    /**
     * Clones the source buffer in to the new internal buffer
     *
     * @param src The source buffer
     * @return The {@link ByteBuffer} clone
     */
    public ByteBuffer cloneBuffer(ByteBuffer src) {
        // create clone
        ByteBuffer clone = getByteBuffer(src.remaining());
        if (clone == null) {
            corrupted = true;
            return null;
        } else corrupted = false;
        // clone data except clone limit to indicate true size
        clone.clear();
        clone.put(src);
        clone.order(src.order());
        // prepare clone for reading
        clone.flip();
        // make the source readable again
        src.flip();

        return clone;
    }

    public void free() {
        // consume() has already returned the buffer to the pool, so it is not added a second time.
        if (consumed) return;

        //return a previously used byte buffer back to the pool
        data.flip();
        synchronized (DataBuffer.class) {
            seizedBufferCount--;
        }
        bufferPool.add(data);
    }

    public boolean hasDataToRead() {
        return data.remaining() > 0;
    }

    /**
     * Narrows the limit to at most bytesRequired from the current position and returns the same
     * buffer, not a copy; call onRead() afterward.
     */
    public ByteBuffer read(int bytesRequired) {
        if (data.remaining() > bytesRequired)
            data.limit(data.position() + bytesRequired);
        else
            data.limit(data.position() + data.remaining());

        return data;
    }

    public void onRead() {
        // Restores the limit to the size set when the buffer was obtained.
        data.limit(dataSize);
    }

    public boolean isConsumed() {
        return consumed;
    }

    public byte[] consume() {
        // use consume with caution it closes and frees the buffer (this.data)
        if (consumed) return dataBytes;
        else {
            dataBytes = new byte[data.remaining()];
            data.get(dataBytes);
            free();
            consumed = true;
            return dataBytes;
        }
    }

    public boolean isCorrupted() {
        return corrupted;
    }

    /**
     * Copies len bytes of from, starting at from_offset, into to, which needs at least len bytes
     * remaining. Afterwards from has position 0 and limit from_offset + len.
     */
    public ByteBuffer unifyBuffers(ByteBuffer from, ByteBuffer to, int from_offset, int len) {
        from.position(from_offset);
        from.limit(from_offset + len);
        to.put(from);
        from.flip();
        return to;
    }
}
