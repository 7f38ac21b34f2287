/*
 * Forwards MediaCodec's asynchronous callbacks to the Codec that owns it, on the codec's callback
 * thread. Input indices are passed straight to Codec.onInputBufferAvailable. Each output buffer is
 * narrowed to its valid bytes, converted through onPacketProcessed and released back to the codec.
 * The result then goes to the listener, or at end of stream the codec is released. The class reads
 * Codec's protected fields directly because both sit in the same package.
 */
package com.software.illusions.unlimited.filmit.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.model.DataBuffer;

import java.nio.ByteBuffer;

import unnamed.CameraLog;

public final class CodecCallback extends MediaCodec.Callback {

    public final Codec codec;

    public CodecCallback(Codec codec) {
        this.codec = codec;
    }

    @Override
    public final void onError(@NonNull MediaCodec codecref, @NonNull MediaCodec.CodecException e) {
        // Marks the codec as failed before notifying, so the flag is set even when no listener
        // remains.
        this.codec.error = true;
        if (codec.listener != null) {
            codec.listener.onMediaCodecFailed(e);
        }
    }

    @Override
    public final void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int index) {
        this.codec.onInputBufferAvailable(index);
    }

    @Override
    public final void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec,
                                              int index,
                                              @NonNull MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer byteBuffer = null;
        try {
            byteBuffer = codec.mediaCodec.getOutputBuffer(index);
        } catch (Exception e) {
            if (codec.listener != null) {
                codec.listener.onMediaCodecFailed(e);
            }
            String msg = "Codec onOutputBufferAvailable error";
            FirebaseCrashlytics.getInstance().log(msg);
            CameraLog.logError(msg, FirebaseCrashlytics.getInstance());
            return;
        }
        if (byteBuffer == null) {
            return;
        }
        // For example, offset 0 and size 1024 leave position 0 and limit 1024.
        byteBuffer.position(bufferInfo.offset);
        byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

        // The conversion has to happen before releaseOutputBuffer, since the buffer belongs to the
        // codec again after release.
        DataBuffer dataBuffer = codec.onPacketProcessed(byteBuffer, bufferInfo);

        boolean eos = codec.isEndOfStream(bufferInfo);
        boolean render = codec.shouldRender();
        if (render) {
            // Empty buffers and the end-of-stream buffer are released without rendering.
            codec.mediaCodec.releaseOutputBuffer(index, bufferInfo.size != 0 && !eos);
        } else {
            try {
                codec.mediaCodec.releaseOutputBuffer(index, false);
            } catch (Throwable e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("ReleaseOutputBuffer error");
            }
        }

        if (eos) {
            // The codec is released at end of stream, and the DataBuffer made from the final
            // buffer does not reach the listener.
            codec.release();
        } else {
            if (codec.listener != null && dataBuffer != null) {
                codec.listener.onMediaPacketProcessed(dataBuffer);
            }
        }
    }

    @Override
    public final void onOutputFormatChanged(@NonNull MediaCodec mediaCodec,
                                            @NonNull MediaFormat mediaFormat) {
    }
}
