/*
 * Holds BitmapFactory options, a ready flag and an int state, and renders the state and options as
 * text.
 */
package unnamed;

import android.graphics.BitmapFactory;

public final class DecodeState {
   public BitmapFactory.Options options;
   public boolean ready;
   public int state;

   @Override
   public String toString() {
      int state = this.state;
      String stateName;
      // A state of 1 prints Cancel, 2 prints Allow, and any other value prints ?.
      if(state == 1) {
         stateName = "Cancel";
      } else if(state == 2) {
         stateName = "Allow";
      } else {
         stateName = "?";
      }

      return "thread state = " + stateName + ", options = " + this.options;
   }
}
