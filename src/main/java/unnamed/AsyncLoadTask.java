/*
 * Runs one of several unrelated loading steps, picked by an integer code fixed at construction,
 * with two untyped arguments that each case casts to the types it expects. A mismatched argument
 * type fails with a ClassCastException inside run, and a code with no case does nothing. Only code
 * 24 hands work back to the main thread, where it fills the shared layout view cache; the other
 * cases act directly on the thread that runs the task.
 */
package unnamed;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.CameraFragment;
import com.software.illusions.unlimited.filmit.fragment.FiltersFragment;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.utils.LayoutViewManager;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;

/**
 * Loading steps with two arguments, selected by code:
 * 3 PreviewRenderer, ScreenCaptureListener: hands the screen capture surface to the listener;
 * 5 ClipboardEditText, Context: connects the clipboard and refreshes the action icon;
 * 18 Intent, ServiceConnection: second attempt to start and bind the capture service;
 * 19 FiltersFragment, Uri: takes the photo from the preview renderer into the uri;
 * 24 Context, LayoutInflater: inflates the shared dialog layout ahead of time for the cache;
 * 29 OverlayGraphic, String: decodes the overlay texture from the uri.
 */
public final class AsyncLoadTask implements Runnable
{
    /**
     * Layouts inflated by code 24.
     */
    public static final int[] PRELOADED_LAYOUTS = {R.layout.fr_dialog};

    public final int code;
    public final Object first;
    public final Object second;

    public AsyncLoadTask(int code, Object first, Object second)
    {
        this.code = code;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run()
    {
        // Each case breaks after its work, so exactly one step runs per task.
        switch (code)
        {
            case 3:
            {
                CameraFragment.PreviewRenderer renderer = (CameraFragment.PreviewRenderer) first;
                CameraFragment.ScreenCaptureListener listener = (CameraFragment.ScreenCaptureListener) second;
                Surface surface = renderer.screenSurface;
                // Nothing is reported if the renderer has no screen surface yet or no listener was
                // given.
                if (listener != null && surface != null)
                {
                    listener.onSurfaceReady(surface);
                }
                break;
            }
            case 5:
            {
                ClipboardEditText view = (ClipboardEditText) first;
                Context context = (Context) second;
                view.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                view.update();
                break;
            }
            case 18:
            {
                FilmItApp app = FilmItApp.getInstance();
                Intent intent = (Intent) first;
                ServiceConnection connection = (ServiceConnection) second;
                // Starting the service before binding leaves it started after an unbind; any
                // exception from either call is printed and recorded to Crashlytics instead of
                // escaping the thread.
                try
                {
                    app.startService(intent);
                    app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            }
            case 19:
            {
                FiltersFragment fragment = (FiltersFragment) first;
                Uri uri = (Uri) second;
                // The photo is taken only when the fragment's listener can supply a preview
                // renderer; otherwise photo capture is ended at once through stopPhotoCapture.
                if (fragment.listener != null && fragment.listener.getPreviewRenderer() != null)
                {
                    fragment.listener.getPreviewRenderer().takePhotoOpenGl(uri);
                }
                else
                {
                    fragment.stopPhotoCapture(null, false);
                }
                break;
            }
            case 24:
            {
                LayoutInflater inflater = (LayoutInflater) second;
                for (final int layoutId : PRELOADED_LAYOUTS)
                {
                    try
                    {
                        // Inflating with no parent builds the view off the main thread; a failure
                        // for one layout is printed and the loop goes on to the next.
                        final View view = inflater.inflate(layoutId, null, false);
                        // The cache map is only touched on the main thread.
                        FilmItApp.runOnMainThread(() ->
                        {
                            LayoutViewManager manager = FilmItApp.getLayoutViewManager();
                            // A view already cached for this id is kept, so a layout cached
                            // earlier on the main thread is not replaced by this copy.
                            if (!manager.views.containsKey(layoutId))
                            {
                                manager.views.put(layoutId, view);
                            }
                        });
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 29:
            {
                ((OverlayGraphic) first).loadTextureFromUri((String) second);
                break;
            }
        }
    }
}
