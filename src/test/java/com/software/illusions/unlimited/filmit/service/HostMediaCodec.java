package com.software.illusions.unlimited.filmit.service;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's encoders, on top of Robolectric's codec: an encoder's first output is its codec
 * config, its outputs are what a device's H.264 or AAC encoder gives (see {@link #encoded}), and a
 * surface-input encoder takes its frames from its input surface (see {@link #drawFrame}) instead
 * of offering input buffers to the app.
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
        if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            byte[] encoded = encoded(getInputFormat(), size, flags);
            ByteBuffer buffer = getBuffer(true, index);
            buffer.clear();
            buffer.put(encoded);
            offset = 0;
            size = encoded.length;
        }
        super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    /**
     * What a device's encoder of this format gives for an input: H.264 in Annex B (the codec
     * config holds SPS and PPS, a frame is one slice of the input's size) or raw AAC (the codec
     * config is the AudioSpecificConfig, a frame is 1024 samples at the bitrate).
     */
    static byte[] encoded(MediaFormat format, int size, int flags) {
        boolean config = (flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(format.getString(MediaFormat.KEY_MIME))) {
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (config) {
                return bytes(u(MediaCodecInfo.CodecProfileLevel.AACObjectLC, 5) + u(AAC_RATES.indexOf(rate), 4) + u(channels, 4) + "000");
            }
            // A single or a pair channel element first, the end element last.
            byte[] frame = new byte[format.getInteger(MediaFormat.KEY_BIT_RATE) / 8 * 1024 / rate];
            frame[0] = (byte) (channels == 1 ? 0x00 : 0x20);
            frame[frame.length - 1] = (byte) 0xe0;
            return frame;
        }
        if (config) {
            int width = format.getInteger(MediaFormat.KEY_WIDTH), height = format.getInteger(MediaFormat.KEY_HEIGHT);
            int mbWidth = (width + 15) / 16, mbHeight = (height + 15) / 16;
            int right = (mbWidth * 16 - width) / 2, bottom = (mbHeight * 16 - height) / 2;
            String crop = right + bottom == 0 ? "0" : "1" + ue(0) + ue(right) + ue(0) + ue(bottom);
            // SPS: Baseline, level 4, frame size in macroblocks; PPS: CAVLC, deblocking control.
            return bytes(START + rbsp("01100111" + u(66, 8) + "11000000" + u(40, 8) + ue(0) + ue(0) + ue(2) + ue(1) + "0"
                    + ue(mbWidth - 1) + ue(mbHeight - 1) + "11" + crop + "0")
                    + START + rbsp("01101000" + ue(0) + ue(0) + "00" + ue(0) + ue(0) + ue(0) + "000" + ue(0) + ue(0) + ue(0) + "100"));
        }
        boolean key = (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        // An IDR slice of an I picture or a slice of a P picture: first macroblock 0, slice type, PPS 0.
        byte[] frame = bytes(START + (key ? "01100101" + rbsp(ue(0) + ue(7) + ue(0)) : "01000001" + rbsp(ue(0) + ue(5) + ue(0))));
        byte[] slice = Arrays.copyOf(frame, Math.max(size, frame.length));
        Arrays.fill(slice, frame.length, slice.length, (byte) 0x5a);
        return slice;
    }

    static final List<Integer> AAC_RATES = List.of(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350);
    static final String START = u(1, 32);

    static String u(int value, int bits) {
        String binary = Integer.toBinaryString(value);
        return "0".repeat(bits - binary.length()) + binary;
    }

    static String ue(int value) {
        String binary = Integer.toBinaryString(value + 1);
        return "0".repeat(binary.length() - 1) + binary;
    }

    /** The stop bit and the zero bits up to the byte's end. */
    static String rbsp(String bits) {
        return bits + "1" + "0".repeat(7 - bits.length() % 8);
    }

    static byte[] bytes(String bits) {
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return bytes;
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
