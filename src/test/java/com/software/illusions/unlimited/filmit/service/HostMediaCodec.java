package com.software.illusions.unlimited.filmit.service;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's encoders, on top of Robolectric's codec: an encoder's first output is its codec
 * config, and a surface-input encoder takes its frames from its input surface (see
 * {@link #drawFrame}) instead of offering input buffers to the app.
 */
@Implements(MediaCodec.class)
public class HostMediaCodec extends ShadowMediaCodec {
    static final List<HostMediaCodec> SURFACE_ENCODERS = new CopyOnWriteArrayList<>();

    @RealObject MediaCodec real;
    Surface inputSurface;
    boolean configSent;
    int frames;
    final ConcurrentLinkedQueue<Integer> surfaceInputs = new ConcurrentLinkedQueue<>();

    @Implementation
    protected Surface createInputSurface() {
        inputSurface = new Surface(new SurfaceTexture(0));
        SURFACE_ENCODERS.add(this);
        return inputSurface;
    }

    @Implementation
    protected void setCallback(MediaCodec.Callback callback, Handler handler) {
        MediaCodec.Callback given = callback;
        if (inputSurface != null && callback != null) {
            given = new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
                    surfaceInputs.add(index);
                }

                @Override
                public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
                    callback.onOutputBufferAvailable(codec, index, info);
                }

                @Override
                public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                    callback.onError(codec, e);
                }

                @Override
                public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull android.media.MediaFormat format) {
                    callback.onOutputFormatChanged(codec, format);
                }
            };
        }
        reflector(CodecReflector.class, real).setCallback(given, handler);
    }

    /** The device's codecs take a callback set after configure, as the app sets it. */
    @Override
    @Implementation
    protected void native_setCallback(MediaCodec.Callback callback) {
        super.native_setCallback(callback);
        ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
    }

    @Override
    @Implementation
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        if (!configSent && (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            configSent = true;
            flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
        }
        super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Implementation
    protected void release() {
        SURFACE_ENCODERS.remove(this);
        reflector(CodecReflector.class, real).release();
    }

    /** True when every open encoder surface can take a frame, as at the camera's frame rate. */
    public static boolean readyForFrame() {
        return SURFACE_ENCODERS.stream().noneMatch(codec -> codec.surfaceInputs.isEmpty());
    }

    /** A frame drawn into every open encoder surface; every 30th is a key frame, or this one if asked. */
    public static void drawFrame(long presentationTimeUs, boolean keyFrame) {
        for (HostMediaCodec codec : SURFACE_ENCODERS) {
            Integer index = codec.surfaceInputs.poll();
            if (index == null) {
                continue;
            }
            ByteBuffer buffer = codec.real.getInputBuffer(index);
            buffer.put(new byte[Math.min(1000, buffer.remaining())]);
            int flags = keyFrame || codec.frames++ % 30 <= 1 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            codec.real.queueInputBuffer(index, 0, buffer.position(), presentationTimeUs, flags);
        }
    }

    @ForType(MediaCodec.class)
    interface CodecReflector {
        @Direct
        void setCallback(MediaCodec.Callback callback, Handler handler);

        @Direct
        void release();
    }
}
