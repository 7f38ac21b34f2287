package unnamed;

import android.graphics.Bitmap;

import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.model.overlay.ImageUpdateTask;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayTimer;
import com.software.illusions.unlimited.filmit.model.overlay.TextUpdateTask;

/**
 * Background work with a flag, selected by code:
 * 0 BillingActivity: recomputes the free/paid state (the flag says whether events are sent);
 * 2 OverlayText: renders the next ticker frame and hands it to the drawing thread;
 * 3 OverlayTimer: renders the current time and hands it to the drawing thread.
 * For the overlays the flag is the visibility passed to renderText.
 */
public final class FrameUpdateTask implements Runnable
{
    public final boolean flag;
    public final int code;
    public final Object target;

    public FrameUpdateTask(boolean flag, int code, Object target)
    {
        this.flag = flag;
        this.code = code;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch (code)
        {
            case 0:
            {
                ((BillingActivity) target).updateFreeVersion(flag);
                break;
            }
            case 2:
            {
                OverlayText text = (OverlayText) target;
                // Only a loaded texture can be updated; until then the load path draws the text.
                if (!text.hasText() || !text.isLoaded())
                {
                    break;
                }
                Bitmap bitmap = text.renderText(flag);
                text.runOnDrawingThread(new TextUpdateTask(text, bitmap, 0));
                break;
            }
            case 3:
            {
                OverlayTimer timer = (OverlayTimer) target;
                if (!timer.isLoaded())
                {
                    break;
                }
                Bitmap bitmap = timer.renderText(flag);
                timer.runOnDrawingThread(new ImageUpdateTask(timer, bitmap, 3));
                break;
            }
        }
    }
}
