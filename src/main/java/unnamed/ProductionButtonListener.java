/*
 * A click listener that drives the hint sequence of a VideoProductionFragment, chosen by action
 * code. Codes 0, 1, 3 and 5 hide the first through fourth hint views with their overlays, then
 * record progress with completeHint, updateHint and saveHint in differing sets and orders. Codes 2
 * and 4, and any other value, pass the second, third or fourth hint view to onHintClicked.
 */
package unnamed;

import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public final class ProductionButtonListener implements View.OnClickListener {
   public final int action;
   public final VideoProductionFragment fragment;

   public ProductionButtonListener(VideoProductionFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      VideoProductionFragment fragment = this.fragment;
      // The clicked view argument is ignored; only action decides what happens.
      switch(action) {
      case 0:
         ViewUtils.gone(fragment.firstHintView, fragment.firstHintOverlay);
         fragment.completeHint(0);
         return;
      case 1:
         ViewUtils.gone(fragment.secondHintView, fragment.secondHintOverlay);
         fragment.updateHint(1);
         return;
      case 2:
         fragment.onHintClicked(fragment.secondHintView);
         return;
      case 3:
         ViewUtils.gone(fragment.thirdHintView, fragment.thirdHintOverlay);
         fragment.saveHint(2);
         fragment.updateHint(2);
         return;
      case 4:
         fragment.onHintClicked(fragment.thirdHintView);
         return;
      case 5:
         ViewUtils.gone(fragment.fourthHintView, fragment.fourthHintOverlay);
         fragment.completeHint(3);
         fragment.updateHint(3);
         fragment.saveHint(3);
         return;
      default:
         fragment.onHintClicked(fragment.fourthHintView);
      }
   }
}
