/*
 * Presents a BiMap filtered by a predicate, together with a paired filtered view of its inverse.
 * The public constructor builds the inverse view with a PredicateWrapper around the same predicate
 * and passes itself in, so each view holds the other as inverseMap.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.BiMap;

import java.util.Set;

public final class FilteredBiMap extends FilteredMapBase implements BiMap {
   public final FilteredBiMap inverseMap;

   public FilteredBiMap(BiMap map, Predicate predicate) {
      super(map, predicate);
      BiMap inverse = map.inverse();
      PredicateWrapper inversePredicate = new PredicateWrapper(predicate);
      this.inverseMap = new FilteredBiMap(inverse, inversePredicate, this);
   }

   public FilteredBiMap(BiMap map, PredicateWrapper predicate, FilteredBiMap inverseMap) {
      super(map, predicate);
      this.inverseMap = inverseMap;
   }

   @Override
   public final Set values() {
      // Values are read as the inverse view's key set, so the filter is applied from the other
      // side of the map.
      return this.inverseMap.keySet();
   }

   @Override
   public final Object forcePut(Object key, Object value) {
      // Fails with IllegalArgumentException when the pair does not satisfy the filter, before
      // anything reaches the underlying map.
      Preconditions.checkArgument(this.satisfies(key, value));
      return ((BiMap)unfiltered).forcePut(key, value);
   }

   @Override
   public final BiMap inverse() {
      return this.inverseMap;
   }
}
