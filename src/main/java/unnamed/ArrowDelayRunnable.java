package unnamed;

import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;

/**
 * Delayed steps of the arrows of a setting bar item. Codes 0 (left arrow) and 1 (right arrow)
 * end the input started by an arrow click, as releasing the seek bar does. Code 2 hides both
 * arrows again.
 */
public final class ArrowDelayRunnable implements Runnable {

    public final SettingBarItem item;
    public final int code;

    public ArrowDelayRunnable(SettingBarItem item, int code) {
        this.item = item;
        this.code = code;
    }

    @Override
    public final void run() {
        SettingBarItem item = this.item;
        switch (code) {
            case 0:
            case 1:
                if (item.interactionListener != null) {
                    item.interactionListener.onInputFinished(item);
                }
                break;
            case 2:
                ViewUtils.invisible(item.leftArrowView);
                ViewUtils.invisible(item.rightArrowView);
                break;
        }
    }
}
