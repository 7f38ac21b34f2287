/*
 * A window of length elements over another zzbs list, starting at offset; every read is translated
 * by adding offset. A nested subList is made by the backing list with shifted bounds rather than
 * by wrapping this window.
 */
package unnamed;

import com.google.android.gms.internal.location.zzbm;
import com.google.android.gms.internal.location.zzbs;

public final class ImmutableSubList extends zzbs {
   public final zzbs list;
   public final transient int offset;
   public final transient int length;

   public ImmutableSubList(zzbs list, int offset, int length) {
      this.list = list;
      this.offset = offset;
      this.length = length;
   }

   @Override
   public int size() {
      return this.length;
   }

   @Override
   public Object get(int index) {
      zzbm.zza(index, this.length, "index");
      // For example, index 2 in a window with offset 5 reads element 7 of the backing list.
      return this.list.get(index + this.offset);
   }

   @Override
   public zzbs subList(int fromIndex, int toIndex) {
      zzbm.zzc(fromIndex, toIndex, this.length);
      zzbs list = this.list;
      int offset = this.offset;
      // Bounds are checked against this window's length first, then shifted: subList(1, 3) with
      // offset 5 becomes subList(6, 8) on the backing list.
      return list.subList(fromIndex + offset, toIndex + offset);
   }

   @Override
   public boolean d() {
      return true;
   }

   @Override
   public int b() {
      return this.list.b() + this.offset;
   }

   @Override
   public int c() {
      // c always exceeds b by exactly length; for example, a backing b of 0 with offset 5 and
      // length 3 gives b = 5 and c = 8.
      return this.list.b() + this.offset + this.length;
   }

   @Override
   public Object[] a() {
      return this.list.a();
   }
}
