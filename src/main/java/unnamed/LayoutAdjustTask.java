/*
 * A Runnable that adjusts a view relative to an anchor view, chosen by mode. Mode 0 widens the
 * view's touch target through a TouchDelegate set on the anchor. Any other mode recomputes the
 * view's RelativeLayout margin from orientation, screen size, the wrap_content tag and session
 * flags, then requests layout on both views.
 */
package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.SystemUiUtils;

public final class LayoutAdjustTask implements Runnable {
   public final int mode;
   public final View view;
   public final View anchor;

   public LayoutAdjustTask(View view, View anchor, int mode) {
      this.mode = mode;
      this.view = view;
      this.anchor = anchor;
   }

   @Override
   public void run() {
      switch(mode) {
      case 0: {
         // Enlarges the touch area of the view by half its size on every side
         Rect rect = new Rect();
         View view = this.view;
         View anchor = this.anchor;
         view.getHitRect(rect);
         // For example, a 40x20 view grows by 20 horizontally and 10 vertically on each side,
         // giving an 80x40 rect.
         int widthAddition = view.getWidth() / 2;
         int heightAddition = view.getHeight() / 2;
         rect.top -= heightAddition;
         rect.left -= widthAddition;
         rect.bottom += heightAddition;
         rect.right += widthAddition;
         TouchDelegate touchDelegate = new TouchDelegate(rect, view);
         // Touches the anchor receives inside the enlarged rect are forwarded to the view.
         anchor.setTouchDelegate(touchDelegate);
         break;
      }
      default: {
         View view = this.view;
         View anchor = this.anchor;
         // The cast requires RelativeLayout params; any other layout params throw
         // ClassCastException.
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
         int size = ResourcesUtils.getDimen(R.dimen.button_small_size);
         int offset = ResourcesUtils.getDimen(R.dimen.offset_small);
         float fraction = 0.5F;
         // Orientation 1 moves the view down through topMargin; any other value moves it sideways
         // through leftMargin.
         if (FilmItApp.getOrientation() == 1) {
            if ("wrap_content".equals(view.getTag())) {
               // A view tagged wrap_content sits a fixed distance past the toolbar: toolbar height
               // plus four small offsets plus one small button size.
               params.topMargin = ResourcesUtils.getDimen(R.dimen.toolbar_height) + (offset * 4 + size);
            } else {
               // In folding mode the ratio is toolbar height divided by anchor height; otherwise
               // it is one half. The margin is that fraction of the screen height, or of 85% of it
               // in tablet mode. For example, a 2000 px screen in tablet mode with a ratio of 0.5
               // gives (int)(1700 * 0.5) = 850.
               float ratio = FilmItApp.getSession().isFoldingMode()
                       ? ResourcesUtils.getDimen(R.dimen.toolbar_height) * 1.0F / anchor.getHeight() : fraction;
               int y = SystemUiUtils.getRealScreenSize(anchor.getContext()).y;
               params.topMargin = (int)((FilmItApp.getSession().isTabletMode() ? (int)(y * 0.85F) : y) * ratio);
            }
         } else if ("wrap_content".equals(view.getTag())) {
            params.leftMargin = offset * 4 + size;
         } else {
            // In this branch, folding mode sets leftMargin to 0; otherwise the margin is half the
            // screen width, or half of 85% of it in tablet mode.
            float ratio = FilmItApp.getSession().isFoldingMode() ? 0.0F : fraction;
            int x = SystemUiUtils.getRealScreenSize(anchor.getContext()).x;
            params.leftMargin = (int)((FilmItApp.getSession().isTabletMode() ? (int)(x * 0.85F) : x) * ratio);
         }

         // The params are set back, both views are laid out again and the anchor is redrawn so the
         // new margin takes effect.
         view.setLayoutParams(params);
         view.requestLayout();
         anchor.requestLayout();
         anchor.invalidate();
      }
      }

   }
}
