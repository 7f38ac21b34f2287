/*
 * Shows a replay button that, during startReplay, clears its icon, disables itself and shows a
 * ProgressBar, and whose stopReplay reverses all three. The idle icon is taken from getActiveResId
 * each time the view attaches, and the guarded spinner is added only once.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class ReplayButton extends AnimatedButton
{
    public int idleResId;
    public ProgressBar progressBar;

    public ReplayButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        idleResId = getActiveResId();

        setImageResource(idleResId);

        if (progressBar == null)
        {
            progressBar = new ProgressBar(getContext());

            addView(progressBar);

            ViewUtils.gone(progressBar);
        }
    }

    public void startReplay()
    {
        setImageResource(0);

        setEnabled(false);

        ViewUtils.visible(progressBar);
    }

    public void stopReplay()
    {
        setEnabled(true);

        ViewUtils.gone(progressBar);

        setImageResource(idleResId);
    }
}
