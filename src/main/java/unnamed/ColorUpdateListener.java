package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.software.illusions.unlimited.filmit.widget.CaptureStateView;

/**
 * Applies an animated ARGB colour, selected by code:
 * 0 a view: as its background colour;
 * 1 CaptureStateView: to the quality dot drawable, remembered as the view's current colour so the
 * next fade starts from it.
 */
public final class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int code;
    public final Object target;
    public final GradientDrawable drawable;

    public ColorUpdateListener(View view, int code)
    {
        this.code = code;
        this.target = view;
        this.drawable = null;
    }

    public ColorUpdateListener(int code, CaptureStateView view, GradientDrawable drawable)
    {
        this.code = code;
        this.target = view;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int color = (Integer) animation.getAnimatedValue();
        switch (code)
        {
            case 0:
            {
                ((View) target).setBackgroundColor(color);
                break;
            }
            case 1:
            {
                drawable.setColor(color);
                ((CaptureStateView) target).currentColor = color;
                break;
            }
        }
    }
}
