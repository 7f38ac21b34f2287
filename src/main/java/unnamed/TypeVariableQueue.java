/*
 * An IndexedBase built with 0 whose newAdapter returns a ListAdapter when type is 0 and a
 * SetAdapter for any other type, each given this object.
 */
package unnamed;

public final class TypeVariableQueue extends IndexedBase {
   public final int type;

   public TypeVariableQueue(int type) {
      super(0);
      this.type = type;
   }

   public final Adapter newAdapter() {
      switch(this.type) {
      case 0:
         return new ListAdapter(this);
      default:
         return new SetAdapter(this);
      }
   }
}
