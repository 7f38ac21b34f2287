package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.animation.RenderNodeAnimator;
import android.view.Choreographer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeRenderNodeAnimator;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host set-up: with native graphics the host has no render thread, so a circular reveal (the
 * screens' open and close animation) would never end. This ends it on the main looper's frame
 * clock after its duration, as a device's render thread does.
 */
@Implements(value = RenderNodeAnimator.class, minSdk = 30, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class RenderThreadShadow extends ShadowNativeRenderNodeAnimator {
    @RealObject
    RenderNodeAnimator realObject;
    private long startTime = -1;
    private boolean scheduled;

    private final Choreographer.FrameCallback frame = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            scheduled = false;
            if (startTime == -1) {
                startTime = frameTimeNanos;
            }
            if (frameTimeNanos - startTime >= realObject.getDuration() * 1_000_000L) {
                if (reflector(Ref.class, realObject).getState() != 3) {
                    reflector(Ref.class, realObject).onFinished();
                }
            } else {
                schedule();
            }
        }
    };

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            Choreographer.getInstance().postFrameCallback(frame);
        }
    }

    @Implementation
    protected void doStart() {
        reflector(Ref.class, realObject).doStart();
        schedule();
    }

    @ForType(RenderNodeAnimator.class)
    interface Ref {
        @Direct
        void doStart();

        void onFinished();

        @Accessor("mState")
        int getState();
    }
}
