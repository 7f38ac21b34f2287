package com.software.illusions.unlimited.filmit.render;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EGL window surface over an Android Surface (a view, an ImageReader or a MediaCodec input).
 * The preview flags tell the preview renderer which surfaces show the screen preview and which
 * the overlay editor.
 */
public class WindowSurface extends EglSurfaceBase {
    public Surface surface;
    public boolean releaseSurface;
    public volatile boolean preview;
    public volatile boolean overlayPreview;

    /**
     * @param releaseSurface whether release() also releases the Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * Releases the EGL surface and, if owned, the Surface. The EglCore stays alive.
     */
    public void release() {
        releaseEglSurface();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }

    /**
     * Makes a new EGL surface on another core for the same Surface, e.g. after the context was
     * lost. Only for surfaces made from a Surface.
     */
    public void recreate(EglCore newEglCore) {
        if (surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        eglCore = newEglCore;
        createWindowSurface(surface);
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isOverlayPreview() {
        return overlayPreview;
    }

    public void setOverlayPreview(boolean overlayPreview) {
        this.overlayPreview = overlayPreview;
    }
}
