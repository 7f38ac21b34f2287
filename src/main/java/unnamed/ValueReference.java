package unnamed;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.ExecutionException;

/**
 * A reference to a value.
 */
public interface ValueReference {
    /**
     * Passes a new value to this reference. What is done with it is left to each implementation.
     */
    void notifyNewValue(Object newValue);

    /**
     * Returns the value.
     */
    Object get();

    /**
     * Returns the value, waiting for it if necessary.
     *
     * @throws ExecutionException if computing the value failed
     */
    Object waitForValue() throws ExecutionException;

    /**
     * Returns the weight of this entry.
     */
    int getWeight();

    /**
     * Returns the entry associated with this value reference.
     */
    CacheNode getEntry();

    /**
     * Creates a copy of this reference for the specified values.
     */
    ValueReference copyFor(ReferenceQueue queue, Object value,
                         CacheNode entry);

    /**
     * Returns {@code true} if this reference contains an in-progress computation.
     */
    boolean isLoading();

    /**
     * Returns {@code true} if this reference contains an active value.
     */
    boolean isActive();
}
