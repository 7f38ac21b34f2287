/*
 * A Drawable constant state holding density and changing-configuration bits. newDrawable makes a
 * new zak from this state, and getChangingConfigurations returns the stored field.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.gms.internal.base.zak;

public final class ZakConstantState extends Drawable.ConstantState {
   public int density;
   public int changingConfigurations;

   @Override
   public final int getChangingConfigurations() {
      return this.changingConfigurations;
   }

   @Override
   public final Drawable newDrawable() {
      return new zak(this);
   }
}
