package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Applies system UI visibility flags again once the decor view has handled its pending layout, as
 * some devices reset them while a window is being shown. Code 0 comes from showing the system
 * bars, code 1 from hiding them; both apply the flags they were given.
 */
public final class UiVisibilityRunnable implements Runnable
{
    public final Window window;
    public final int flags;
    public final int code;

    public UiVisibilityRunnable(Window window, int flags, int code)
    {
        this.window = window;
        this.flags = flags;
        this.code = code;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run()
    {
        View decorView = window.getDecorView();
        switch (code)
        {
            case 0:
            case 1:
            {
                if (decorView.getSystemUiVisibility() != flags)
                {
                    decorView.setSystemUiVisibility(flags);
                }
                break;
            }
        }
    }
}
