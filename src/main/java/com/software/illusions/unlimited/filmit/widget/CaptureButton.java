/*
 * Record button that changes its icon with the capture state and, while idle, schedules an idle
 * timeout task ten seconds later. The handler is created on attach and emptied on detach, so
 * update must be called while the view is attached.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;

import java.util.concurrent.TimeUnit;

import unnamed.IdleTimeoutTask;

public class CaptureButton extends AnimatedButton {

    public static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);

    public Handler handler;
    public final IdleTimeoutTask idleTimeoutTask = new IdleTimeoutTask(this, 3);
    public final ObjectAnimator pulseAnimator;
    /**
     * True from API 24 upward; it chooses between the two idle icon drawables.
     */
    public static boolean NEW_API = Build.VERSION.SDK_INT > 23;

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Shrinks to 90% and back. With reverse mode and a repeat count of 3, it plays four 330 ms
        // legs, 1320 ms in all, and ends at the starting scale.
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(SCALE_X, 0.9f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 0.9f));

        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.setRepeatCount(3);
        pulseAnimator.setDuration(330L);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.handler = new Handler();

        int icon = NEW_API ? R.drawable.button_capture : R.drawable.button_capture_old_api;
        close(icon);
    }

    @Override
    public void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private int getIdleIcon() {
        int icon = NEW_API ? R.drawable.button_capture : R.drawable.button_capture_old_api;
        return icon;
    }

    /**
     * A resumed capture takes priority and shows the play icon. Otherwise, stopping shows the stop
     * icon, and neither flag shows the idle icon. Example: capture false with stopping true gives
     * button_capture_stop.
     */
    public void setResumeCapture(boolean capture, boolean stopping) {
        int icon = capture ? R.drawable.ic_play :
                stopping ? R.drawable.button_capture_stop : getIdleIcon();
        open(icon);
    }

    public void update(VideoCaptureController.State state) {

        // Each update clears pending callbacks first, so only the latest IDLE update has a timeout
        // queued, and leaving IDLE cancels it.
        if (state == VideoCaptureController.State.IDLE) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(idleTimeoutTask, TIMEOUT_MS);
        } else {
            handler.removeCallbacksAndMessages(null);
        }

        // States without a case keep the current icon.
        switch (state) {
            case IDLE:
            case STOPPING: {
                close(getIdleIcon());
                break;
            }
            case STARTING: {
                open(R.drawable.button_capture_stop);
                break;
            }
        }
    }


}
