/*
 * Merges and freezes list-valued fields of objects, addressing each field by a raw offset through
 * UnsafeAccess. mergeLists appends the source object's list at the offset onto the destination
 * object's list at the same offset. Before appending, it may swap in a new list with room for
 * both, depending on whether the destination list is empty and on its type. makeImmutable replaces
 * the field with a frozen form, or freezes certain list types in place.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzcz;
import com.google.android.gms.internal.play_billing.zzdj;
import com.google.android.gms.internal.play_billing.zzdk;
import com.google.android.gms.internal.play_billing.zzfk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListFieldMerger extends FieldAccessor {
   /**
    * The runtime class of the JDK unmodifiable list wrapper, used to spot destination lists that
    * get copied into an ArrayList before anything is added.
    */
   public static final Class unmodifiableListClass = Collections.unmodifiableList(Collections.emptyList()).getClass();

   @Override
   public void mergeLists(long offset, Object dest, Object src) {
      List srcList = (List)UnsafeAccess.getObject(src, offset);
      // insert first holds the source size and serves as the capacity hint for any new list.
      int insert = srcList.size();
      List empty = (List)UnsafeAccess.getObject(dest, offset);
      List destList;
      // An empty destination is always replaced by a new list sized for the source. It is a zzdj,
      // the zzcz's own zzd result, or an ArrayList, depending on the type of the empty list.
      if (empty.isEmpty()) {
         if (empty instanceof zzdk) {
            destList = new zzdj(insert);
         } else if (empty instanceof ProtoList && empty instanceof zzcz) {
            destList = ((zzcz)empty).zzd(insert);
         } else {
            destList = new ArrayList(insert);
         }

         UnsafeAccess.putObject(offset, dest, destList);
      } else {
         Class srcClass = empty.getClass();
         // A list wrapped by Collections.unmodifiableList is copied into an ArrayList with room
         // for both lists.
         if (unmodifiableListClass.isAssignableFrom(srcClass)) {
            ArrayList grown = new ArrayList(empty.size() + insert);
            destList = grown;
            grown.addAll(empty);
            UnsafeAccess.putObject(offset, dest, grown);
         } else {
            if (empty instanceof zzfk) {
               zzdj copy = new zzdj(empty.size() + insert);
               destList = copy;
               zzfk source = (zzfk)empty;
               // copy is empty here, so copy.size() is 0 and the zzfk contents go in at the front.
               copy.addAll(copy.size(), source);
               UnsafeAccess.putObject(offset, dest, copy);
            } else {
               destList = empty;
               if (empty instanceof ProtoList) {
                  destList = empty;
                  if (empty instanceof zzcz) {
                     zzcz immutable = (zzcz)empty;
                     destList = empty;
                     // A zzcz whose zzc returns false is swapped for the list zzd returns, with
                     // room for both; otherwise the existing list is kept and appended to in
                     // place.
                     if (!immutable.zzc()) {
                        destList = immutable.zzd(empty.size() + insert);
                        UnsafeAccess.putObject(offset, dest, destList);
                     }
                  }
               }
            }
         }
      }

      // insert now holds the destination size. For example, a destination [a] and a source [b, c]
      // leave the field as [a, b, c]. When the destination is empty, nothing is appended and the
      // field ends up holding the source list object itself.
      insert = destList.size();
      int srcSize = srcList.size();
      if (insert > 0 && srcSize > 0) {
         destList.addAll(srcList);
      }

      if (insert > 0) {
         srcList = destList;
      }

      UnsafeAccess.putObject(offset, dest, srcList);
   }

   @Override
   public void makeImmutable(Object dest, long offset) {
      List list = (List)UnsafeAccess.getObject(dest, offset);
      List result;
      // A zzdk is replaced by what zze returns, and a list already wrapped as unmodifiable is left
      // alone. A zzcz that is also a ProtoList has zzb called when zzc is true and stays in the
      // field. Any other list is wrapped with Collections.unmodifiableList.
      if (list instanceof zzdk) {
         result = ((zzdk)list).zze();
      } else {
         Class listClass = list.getClass();
         if (unmodifiableListClass.isAssignableFrom(listClass)) {
            return;
         }

         if (list instanceof ProtoList) {
            if (list instanceof zzcz) {
               zzcz protoList = (zzcz)list;
               if (protoList.zzc()) {
                  protoList.zzb();
               }

               return;
            }
         }

         result = Collections.unmodifiableList(list);
      }

      UnsafeAccess.putObject(offset, dest, result);
   }
}
