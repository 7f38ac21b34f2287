/*
 * Wraps another iterator and, by type, passes elements through, casts them to String, wraps
 * strings in zzat, or wraps map entries whose values are zzdh or zzmr in oe1 or zi1. hasNext
 * always defers to the delegate. Removal throws for types 1 and 3 and is forwarded to the delegate
 * for every other type.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzat;
import com.google.android.gms.internal.measurement.zzmr;
import com.google.android.gms.internal.play_billing.zzdh;
import com.google.android.gms.internal.play_billing.zzfk;
import com.google.android.gms.measurement.internal.zzbf;

import java.util.Iterator;
import java.util.Map;

public final class MappedIterator implements Iterator {
   
   public final int type;
    public final Iterator delegate;

    public MappedIterator(zzfk source) {
       this.type = 3;
        // Type 3 walks the source's field a directly and yields each element as a String.
        this.delegate = source.a.iterator();
    }

    public MappedIterator(zzbf source) {
        this.type = 1;
        // Type 1 walks the keys of the source's map a.
        this.delegate = source.a.keySet().iterator();
    }

   public MappedIterator(Iterator it, int type) {
      this.type = type;
      this.delegate = it;
   }

   @Override // java.util.Iterator
   public final boolean hasNext() {
      switch (this.type) {
         case 0:
            return this.delegate.hasNext();
         case 1:
            return this.delegate.hasNext();
         case 2:
            return this.delegate.hasNext();
         case 3:
            return this.delegate.hasNext();
         default:
            return this.delegate.hasNext();
      }
   }

   @Override // java.util.Iterator
   public final Object next() {
      switch (this.type) {
         case 0:
            return new zzat((String) this.delegate.next());
         case 1:
            return (String) this.delegate.next();
         case 2:
            Map.Entry entry = (Map.Entry) this.delegate.next();
            // Only entries whose value is a zzdh are wrapped in oe1; all other entries are
            // returned unchanged.
            return entry.getValue() instanceof zzdh ? new oe1(entry) : entry;
         case 3:
            return (String) this.delegate.next();
         default:
            // Any type above 3 treats elements as map entries and wraps those whose value is a
            // zzmr in zi1.
            Map.Entry entry2 = (Map.Entry) this.delegate.next();
            return entry2.getValue() instanceof zzmr ? new zi1(entry2) : entry2;
      }
   }

   @Override // java.util.Iterator
   public void remove() {
      switch (this.type) {
         case 1:
            throw new UnsupportedOperationException("Remove not supported");
         case 2:
            this.delegate.remove();
            return;
         case 3:
            throw new UnsupportedOperationException();
         default:
            this.delegate.remove();
            return;
      }
   }
}
