/*
 * A text button that shows one integer and reports it through Listener.onChanged when tapped. The
 * three-argument constructor applies the ScoreValue style through a theme wrapper, centers the
 * text and registers the click handler. On attach, it takes weight 1 and a fixed height so sibling
 * buttons in a LinearLayout row share the space.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class ScoreButton extends AppCompatTextView implements View.OnClickListener
{
    public Listener listener;
    public int value;

    public ScoreButton(final Context context)
    {
        super(context);
    }

    public ScoreButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * This is the only constructor that registers for clicks; with the other two, value stays 0,
     * listener stays null and onClick is never called.
     */
    public ScoreButton(final Context context, int value, final Listener listener)
    {
        super(new ContextThemeWrapper(context, R.style.ScoreValue), null, 0);

        this.value = value;
        this.listener = listener;

        setOnClickListener(this);

        setText(String.valueOf(value));

        setGravity(Gravity.CENTER);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The cast requires a LinearLayout parent; with any other parent it throws
        // ClassCastException.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

        layoutParams.weight = 1.0f;
        layoutParams.height = ResourcesUtils.getDimen(R.dimen.button_small_size);

        setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(final View v)
    {
        // A null listener turns taps into no-ops.
        if (listener != null)
        {
            listener.onChanged(value);
        }
    }

    public interface Listener
    {
        void onChanged(int value);
    }
}
