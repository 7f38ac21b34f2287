/*
 * Collects non-null elements into a growable Object array, where size counts the filled slots. zza
 * rejects null and hands the element to appendElementImpl. That method grows contents when it is
 * full or when forceCopy is set, then stores the element at index size.
 */
package unnamed;

import com.google.android.gms.internal.common.zzaf;

import java.util.Arrays;
import java.util.Objects;

public abstract class ArrayBuilder extends zzaf {
   public Object[] contents;
   public int size;
   public boolean forceCopy;

   public final ArrayBuilder zza(Object element) {
      Objects.requireNonNull(element);
      this.appendElementImpl(element);
      return this;
   }

   private void appendElementImpl(Object element) {
      int length = this.contents.length;
      int size = this.size;
      int minCapacity = size + 1;
      // size + 1 wraps negative only when size is already Integer.MAX_VALUE.
      if (minCapacity < 0) {
         throw new IllegalArgumentException("cannot store more than MAX_VALUE elements");
      } else {
         int newCapacity;
         if (minCapacity <= length) {
            newCapacity = length;
         } else {
            // Grows by about one half plus one; for example, a length of 4 becomes 4/2 + 4 + 1 =
            // 7.
            newCapacity = (length >> 1) + length + 1;
            if (newCapacity < minCapacity) {
               // If the growth formula lands below minCapacity, the capacity falls back to twice
               // the highest one-bit of size; a negative result from int overflow is then clamped
               // to Integer.MAX_VALUE.
               int highestOneBit = Integer.highestOneBit(size);
               newCapacity = highestOneBit + highestOneBit;
            }

            if (newCapacity < 0) {
               newCapacity = Integer.MAX_VALUE;
            }
         }

         // forceCopy makes the array be copied even when its capacity is unchanged, so the write
         // goes into a fresh array; the flag is cleared after that one copy.
         if (newCapacity > length || this.forceCopy) {
            this.contents = Arrays.copyOf(this.contents, newCapacity);
            this.forceCopy = false;
         }

         this.contents[this.size++] = element;
      }
   }
}
