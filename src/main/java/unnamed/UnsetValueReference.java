/*
 * A cache entry whose getValue always returns UnsetMarker.VALUE, with queue, key, hash and next
 * passed to AbstractReferenceEntry.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class UnsetValueReference extends AbstractReferenceEntry {
   @Override
   public final Object getValue() {
      return UnsetMarker.VALUE;
   }

   public UnsetValueReference(ReferenceQueue queue, Object key, int hash, LocalCacheNode next) {
      super(queue, key, hash, next);
   }
}
