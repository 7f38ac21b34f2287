/*
 * Orders iterables element by element with the given comparator, and the first nonzero comparison
 * decides. If every paired element compares equal, the shorter iterable sorts first, and equal
 * lengths compare as 0.
 */
package unnamed;

import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

public final class LexicographicalOrdering<T> extends Ordering<Iterable<T>> implements Serializable {
   public final Comparator comparator;
   private static final long serialVersionUID = 0L;

   public LexicographicalOrdering(Comparator comparator) {
      this.comparator = comparator;
   }

   @Override
   public int compare(Iterable iterable, Iterable iterable2) {
      Iterator iterator = iterable.iterator();
      Iterator iterator2 = iterable2.iterator();

      while(iterator.hasNext()) {
         if (!iterator2.hasNext()) {
            // The first iterable still has elements but the second has run out, so the longer one
            // sorts after; [1,2] against [1] gives 1.
            return 1;
         }

         int r = this.comparator.compare(iterator.next(), iterator2.next());
         if (r != 0) {
            return r;
         }
      }

      // The first iterable ran out with all pairs equal: [1] against [1,2] gives -1, and equal
      // lengths give 0.
      return iterator2.hasNext() ? -1 : 0;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else {
         if (obj instanceof LexicographicalOrdering) {
            LexicographicalOrdering<?> that = (LexicographicalOrdering)obj;
            // Two orderings are equal exactly when their comparators are equal.
            return this.comparator.equals(that.comparator);
         }

         return false;
      }
   }

   @Override
   public int hashCode() {
      // XOR with a fixed constant makes this hash differ from the wrapped comparator's own hash.
      return this.comparator.hashCode() ^ 2075626741;
   }

   @Override
   public String toString() {
      return String.valueOf(this.comparator) + ".lexicographical()";
   }
}
