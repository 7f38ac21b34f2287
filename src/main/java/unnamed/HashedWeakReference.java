/*
 * A weak value reference that also carries an int hash, which getWeight reports.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class HashedWeakReference extends WeakValueReference {
   public final int hash;

   public HashedWeakReference(int hash, CacheNode entry, Object value, ReferenceQueue queue) {
      super(queue, value, entry);
      this.hash = hash;
   }

   @Override
   public final int getWeight() {
      return this.hash;
   }

   @Override
   public final ValueReference copyFor(ReferenceQueue queue, Object value, CacheNode entry) {
      // The copy keeps the same hash and takes the new queue, value and entry.
      return new HashedWeakReference(this.hash, entry, value, queue);
   }
}
