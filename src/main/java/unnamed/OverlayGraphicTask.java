/*
 * A Runnable that acts on one OverlayGraphic by action code: 0 unloads it, 1 reports its
 * transition finished, and any other value reports it preloaded.
 */
package unnamed;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;

public final class OverlayGraphicTask implements Runnable {
   public final int action;
   public final OverlayGraphic graphic;

   public OverlayGraphicTask(OverlayGraphic graphic, int action) {
      this.action = action;
      this.graphic = graphic;
   }

   @Override
   public void run() {
      switch(action) {
      case 0:
         this.graphic.unload();
         return;
      case 1:
         OverlayGraphic.notifyTransitionFinished(this.graphic);
         return;
      default:
         OverlayGraphic.notifyPreloaded(this.graphic);
      }
   }
}
