package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that decides by code whether touches reach the view. Code 1 consumes every
 * touch, so a seek bar used as a display only cannot be dragged.
 */
public final class SeekBarTouchBlocker implements View.OnTouchListener {

    public final int code;

    public SeekBarTouchBlocker(int code) {
        this.code = code;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (code) {
            case 1:
                return true;
            default:
                return false;
        }
    }
}
