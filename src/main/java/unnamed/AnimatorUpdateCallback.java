package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

/**
 * Applies an animated colour to a drawable. Code 3 recolours the border stroke of the metering
 * marker, keeping its width.
 */
public final class AnimatorUpdateCallback implements ValueAnimator.AnimatorUpdateListener {

    public final GradientDrawable drawable;
    public final int code;

    public AnimatorUpdateCallback(GradientDrawable drawable, int code) {
        this.drawable = drawable;
        this.code = code;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (code) {
            case 3:
                drawable.setStroke(
                        ResourcesUtils.getDimen(R.dimen.focus_view_border_size),
                        (int) animation.getAnimatedValue());
                break;
        }
    }
}
