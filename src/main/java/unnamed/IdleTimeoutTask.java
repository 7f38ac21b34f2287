package unnamed;

import com.software.illusions.unlimited.filmit.fragment.ViewImageFragment;
import com.software.illusions.unlimited.filmit.widget.CaptureButton;
import com.software.illusions.unlimited.filmit.widget.DelayedCaptureButton;

/**
 * Timed steps of a view, selected by code:
 * 3 CaptureButton: after the idle timeout, pulses the button to draw attention to it;
 * 6 DelayedCaptureButton: one second of the ring, repeated until the duration is reached;
 * 10 ViewImageFragment: shows the loaded image and closes the progress dialog.
 */
public final class IdleTimeoutTask implements Runnable
{
    public final Object target;
    public final int code;

    public IdleTimeoutTask(Object target, int code)
    {
        this.target = target;
        this.code = code;
    }

    @Override
    public void run()
    {
        switch (code)
        {
            case 3:
            {
                CaptureButton button = (CaptureButton) target;
                if (button.isAttachedToWindow() && !button.pulseAnimator.isRunning())
                {
                    button.pulseAnimator.start();
                }
                break;
            }
            case 6:
            {
                DelayedCaptureButton button = (DelayedCaptureButton) target;
                // cancel() sets the duration to -1 and removes this task.
                if (button.totalDuration < 0)
                {
                    break;
                }
                button.progress++;
                button.invalidate();
                if (button.progress < button.totalDuration)
                {
                    button.handler.postDelayed(this, DelayedCaptureButton.ONE_SECOND_MILLIS);
                }
                break;
            }
            case 10:
            {
                ViewImageFragment fragment = (ViewImageFragment) target;
                if (fragment.progressDialog != null && fragment.progressDialog.getWindow() != null && fragment.progressDialog.isShowing())
                {
                    fragment.progressDialog.dismiss();
                }
                if (fragment.getView() != null && fragment.bitmap != null && !fragment.bitmap.isRecycled())
                {
                    fragment.imageView.setImageBitmap(fragment.bitmap);
                }
                break;
            }
        }
    }
}
