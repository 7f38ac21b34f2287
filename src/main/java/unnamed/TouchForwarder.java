/*
 * Touch listener that feeds every event on its view to the fragment's gesture detector. It returns
 * true, which consumes the event, so the view's own onTouchEvent is never called.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.UiFragment;

public final class TouchForwarder implements View.OnTouchListener {
    public final UiFragment fragment;

    public TouchForwarder(UiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        this.fragment.gestureDetector.onTouchEvent(e);
        return true;
    }
}
