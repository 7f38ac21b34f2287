/*
 * Shows a capture button whose idle icon, from getActiveResId at attach time, is swapped for a
 * ProgressBar while a photo is taken. startPhotoCapture disables it and shows the spinner.
 * stopPhotoCapture re-enables it and, on success, shows the gallery icon, stores the Uri and posts
 * a HudHideRunnable after the info message duration. setPhotoUri with null cancels that post and
 * restores the idle icon.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.UiFragment;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;

import unnamed.HudHideRunnable;

public class PhotoButton extends AnimatedButton
{
    public int idleResId;

    @Getter public Uri photoUri;

    public ProgressBar progressBar;
    public Handler handler;

    public PhotoButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The handler exists only after attach, so setPhotoUri(null) and a successful
        // stopPhotoCapture need the view attached.
        handler = new Handler();
        idleResId = getActiveResId();

        setImageResource(idleResId);

        // The guard keeps a single spinner across repeated attaches.
        if (progressBar == null)
        {
            progressBar = new ProgressBar(getContext());

            addView(progressBar);

            ViewUtils.gone(progressBar);
        }
    }

    public void setPhotoUri(Uri photoUri, Runnable onSuccess)
    {
        this.photoUri = photoUri;

        // A non-null Uri is only stored: the icon is unchanged and onSuccess is not run.
        if (photoUri == null)
        {
            handler.removeCallbacksAndMessages(null);

            setImageResource(idleResId);

            if (onSuccess != null)
            {
                onSuccess.run();
            }
        }
    }

    public void startPhotoCapture()
    {
        setImageResource(0);

        setEnabled(false);

        ViewUtils.visible(progressBar);
    }

    public void stopPhotoCapture(final Uri photoUri, boolean success)
    {
        setEnabled(true);

        ViewUtils.gone(progressBar);

        setImageResource(success ? R.drawable.ic_gallery : idleResId);

        if (success)
        {
            this.photoUri = photoUri;

            handler.postDelayed(new HudHideRunnable(this, 9), UiFragment.INFO_MESSAGE_DURATION);
        }
    }
}
