/*
 * Camera preview view that hands its SurfaceTexture to the fragment's preview renderer, keyed by
 * the texture's hash and a tag. start stores the listener and tag, then sizes the view from the
 * camera resolution or posts a delayed retry, and registers for texture callbacks. stop cancels
 * that retry, removes the surface from the renderer and drops the listener. Texture callbacks size
 * the buffer to the renderer's resolution, and setDefaultBufferSize defers a resize to the next
 * frame.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.CameraFragment;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import java.util.HashMap;

import unnamed.CameraLog;
import unnamed.DispatchRunnable;

public class CameraPreview extends CameraTextureView implements TextureView.SurfaceTextureListener {
    public static final int NO_FLAG = 0x0;

    public CameraFragment.Listener listener;
    public Handler handler;
    /**
     * Set by setDefaultBufferSize and cleared by onSurfaceTextureUpdated once the resize is
     * handled.
     */
    public boolean bufferSizePending;
    public String tag;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraFragment.Listener listener, String tag) {
        // A new handler is made on each start, and stop uses it to cancel the retry, so stop needs
        // a prior start.
        handler = new Handler();

        this.listener = listener;
        this.tag = tag;
        Camera camera = listener.getCamera();
        if (camera == null || camera.getResolution() == null) {
            DebugUtils.log("Null camera error");
            // With no camera or resolution yet, a task is posted for 330 ms later instead of
            // sizing the view now.
            handler.postDelayed(new DispatchRunnable(this, listener, tag, 0), 330);
        } else {
            setPreviewSize(camera.getResolution());
        }

        setSurfaceTextureListener(this);
    }

    /**
     * Sends the given colour-correction gains to the running camera, as the colour temperature
     * bar does. Nothing is sent without gains or without the capture service.
     */
    public void resetWhiteBalance(RggbChannelVector gains) {
        if (gains == null || !FilmItApp.getInstance().isServiceConnected()) {
            return;
        }
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();
        changes.put(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
        changes.put(CaptureRequest.COLOR_CORRECTION_GAINS, gains);
        FilmItApp.getService().getVideoCaptureController().updateSettings(changes);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);

        SurfaceTexture st = getSurfaceTexture();
        if (st != null) {
            boolean listenerExists = this.listener != null && this.listener.getPreviewRenderer() != null;
            if (listenerExists) {
                this.listener.getPreviewRenderer().removeSurface(
                        surfaceKey(getSurfaceTexture()));
            }
        }
        setSurfaceTextureListener(null);
        this.listener = null;
    }

    public final String surfaceKey(SurfaceTexture st) {
        // Joining the hash with the tag keeps keys distinct when previews with different tags feed
        // one renderer. Add and remove must build the key from the same texture and tag. Example:
        // hash 12345 and tag "main" give "12345main".
        return st.hashCode() + tag;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // Callbacks that arrive before start or after stop see a null listener and do nothing.
        if (listener == null) {
            return;
        }
        CameraFragment.PreviewRenderer p = listener.getPreviewRenderer();
        if (p == null) {
            CameraLog.report("Camera Preview null renderer", FirebaseCrashlytics.getInstance());
            return;
        }
        CaptureConfig.Resolution res = p.getResolution();
        // The buffer follows the renderer's resolution, not the view's measured width and height.
        st.setDefaultBufferSize(res.getWidth(), res.getHeight());
        p.addSurface(surfaceKey(st), new Surface(st), true);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (listener == null) {
            return true;
        }
        CameraFragment.PreviewRenderer p = listener.getPreviewRenderer();
        if (p == null) {
            CameraLog.report("Camera Preview onSurfaceTextureDestroyed null render", FirebaseCrashlytics.getInstance());
            return true;
        }
        // In folding mode the surface stays registered when the texture is destroyed. Returning
        // true in every branch lets the TextureView release the texture.
        if (!FilmItApp.getSession().isFoldingMode()) {
            p.removeSurface(surfaceKey(st));
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        if (listener == null) {
            return;
        }
        CameraFragment.PreviewRenderer p = listener.getPreviewRenderer();
        if (p == null) {
            CameraLog.report("Camera Preview onSurfaceTextureSizeChanged null render", FirebaseCrashlytics.getInstance());
            return;
        }
        CaptureConfig.Resolution res = p.getResolution();
        st.setDefaultBufferSize(res.getWidth(), res.getHeight());
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
        // A null listener returns with the flag still set, so the resize is retried on a later
        // frame. A null renderer is only reported, and the flag is cleared.
        if (bufferSizePending) {
            if (listener == null) {
                return;
            }
            CameraFragment.PreviewRenderer p = listener.getPreviewRenderer();
            if (p == null) {
                CameraLog.report("Camera Preview onSurfaceTextureUpdated null render", FirebaseCrashlytics.getInstance());
            } else {
                CaptureConfig.Resolution res = p.getResolution();
                st.setDefaultBufferSize(res.getWidth(), res.getHeight());
            }
            bufferSizePending = false;
        }
    }

    public void setDefaultBufferSize() {
        bufferSizePending = true;
    }

}
