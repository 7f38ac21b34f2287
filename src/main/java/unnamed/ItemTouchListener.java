package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.MediaFileViewHolder;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

/**
 * A long press on a library row shows its preview (LongClickAction 2); lifting the finger fades
 * the preview out again. The touch is not consumed.
 */
public final class ItemTouchListener implements View.OnTouchListener {
    public final MediaFileViewHolder holder;
    public final View itemView;

    public ItemTouchListener(MediaFileViewHolder holder, View itemView) {
        this.holder = holder;
        this.itemView = itemView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View previewView = holder.fragment.previewView;
            if (previewView != null && previewView.getAlpha() > 0) {
                previewView.animate().alpha(ViewUtils.INVISIBLE).setListener(null).start();
            }
        }
        return false;
    }
}
