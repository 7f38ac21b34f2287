package com.software.illusions.unlimited.filmit.render;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * One EGL surface (window or pbuffer) bound to an EglCore.
 */
public class EglSurfaceBase {
    public static final String TAG = "EglSurfaceBase";

    public EglCore eglCore;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public int width = -1;
    public int height = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * @param surface a Surface or SurfaceTexture
     */
    public void createWindowSurface(Object surface) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createOffscreenSurface(width, height);
        this.width = width;
        this.height = height;
    }

    /**
     * Width in pixels. A window surface is queried each time, since the window may change size.
     */
    public int getWidth() {
        if (width < 0) {
            return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
        }
        return width;
    }

    public int getHeight() {
        if (height < 0) {
            return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
        }
        return height;
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        width = height = -1;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public void makeCurrentReadFrom(EglSurfaceBase readSurface) {
        eglCore.makeCurrent(eglSurface, readSurface.eglSurface);
    }

    /**
     * @return false on failure
     */
    public boolean swapBuffers() {
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result) {
            Log.d(TAG, "WARNING: swapBuffers() failed");
        }
        return result;
    }

    /**
     * @param nsecs timestamp of the next swapped frame, in nanoseconds
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }
}
