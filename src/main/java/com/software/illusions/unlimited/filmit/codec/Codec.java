/*
 * Wraps an Android MediaCodec that runs in asynchronous mode. Subclasses supply the mime type, the
 * format and the codec instance, and turn each output buffer into a DataBuffer. Packets waiting in
 * rawPacketsQueue are paired in fillInputData with the idle input-buffer indices that
 * CodecCallback records in availableBufferIdList. start calls init and then starts the codec. stop
 * sets stopRequested and sends end-of-stream once the queue is empty. Failures in creating or
 * starting the codec are posted to the main thread through CodecErrorNotifier, and release drops
 * the listener and tears the codec down.
 */
package com.software.illusions.unlimited.filmit.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.CameraLog;

public abstract class Codec {

    /**
     * onMediaCodecFailed is reached on the main thread for creation and start failures, and from
     * CodecCallback on the codec's callback thread for runtime failures.
     */
    public interface Listener {
        void onReplayRequested(@NonNull OverlayReplay replay);
        void onMediaPacketProcessed(@NonNull DataBuffer dataBuffer);
        void onMediaCodecFailed(@NonNull Exception e);
    }

    protected static String CSD_0 = "csd-0";

    protected PacketQueue rawPacketsQueue;
    /**
     * Indices the codec has handed over that hold no data yet. The callback thread adds to this
     * queue while other threads may poll it, so it is a concurrent queue.
     */
    protected ConcurrentLinkedQueue<Integer> availableBufferIdList = new ConcurrentLinkedQueue<>();

    protected MediaCodec mediaCodec;
    /**
     * Set to true by CodecCallback.onError and reset by release.
     */
    protected boolean error;
    protected Listener listener;
    protected Handler mainThreadHandler;

    /**
     * Once true, an input buffer that arrives while no packet is queued is used for end-of-stream.
     */
    public boolean stopRequested = false;
    protected boolean endOfStreamSent;

    /**
     * One callback per codec; start registers it before the codec is started.
     */
    public final CodecCallback callback = new CodecCallback(this);

    public abstract String getCodecType();

    public abstract MediaCodec createMediaCodec() throws IOException;

    public abstract MediaFormat getMediaFormat();

    /**
     * CodecCallback calls this with the position and limit already set to the valid output bytes.
     * A null result means nothing reaches the listener.
     */
    @Nullable
    public abstract DataBuffer onPacketProcessed(@NonNull ByteBuffer byteBuffer,
                                                 @NonNull MediaCodec.BufferInfo bufferInfo);

    public Codec(PacketQueue rawPacketsQueue, Listener listener) {
        this.rawPacketsQueue = rawPacketsQueue;
        this.listener = listener;
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * On failure mediaCodec stays unset, the listener is told on the main thread with mode 0, and
     * start then skips starting.
     */
    public void init() {
        try {
            this.mediaCodec = createMediaCodec();
        } catch (Exception e) {
            e.printStackTrace();
            mainThreadHandler.post(new CodecErrorNotifier(this, e, 0));
        }
    }

    public void start() {
        init();
        if (mediaCodec != null) {
            try {
                mediaCodec.setCallback(callback);
                mediaCodec.start();
            } catch (Exception e) {
                e.printStackTrace();
                mainThreadHandler.post(new CodecErrorNotifier(this, e, 1));
            }
        }
    }

    /**
     * The listener is cleared first, so callbacks arriving afterwards notify no one. Each teardown
     * step has its own try, so a failing flush still lets stop and release run.
     */
    public void release() {
        error = false;
        listener = null;
        if (mediaCodec != null) {
            try {
                mediaCodec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                 mediaCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The index is stored first, so fillInputData can always use at least this buffer.
     */
    public void onInputBufferAvailable(int index) {
        availableBufferIdList.add(index);
        if (rawPacketsQueue != null && !rawPacketsQueue.isEmpty()) {
            fillInputData();
        } else if (stopRequested) {
            sendEndOfStream();
        }
    }

    /**
     * If packets are still queued, end-of-stream waits until onInputBufferAvailable finds the
     * queue empty.
     */
    public void stop() {
        this.stopRequested = true;
        if (rawPacketsQueue == null || rawPacketsQueue.isEmpty()) {
            sendEndOfStream();
        }
    }

    /**
     * Moves at most one packet into one idle input buffer per call.
     */
    public void fillInputData() {
        if (rawPacketsQueue.isEmpty() || availableBufferIdList.isEmpty()) {
            return;
        }

        // When a subclass turns preprocessing on, packets stay queued until isReadyToPreprocess
        // returns true.
        boolean shouldBeChanged = shouldPreprocess();
        if (shouldBeChanged) {
            boolean shouldFeed = isReadyToPreprocess();
            if (!shouldFeed) {
                return;
            }
        }

        DataBuffer dataBuffer = rawPacketsQueue.poll();
        if (dataBuffer == null) {
            CameraLog.logError("Codec dataBuffer == null", FirebaseCrashlytics.getInstance());
            return;
        }

        Integer index = availableBufferIdList.poll();
        if (index == null) {
            return;
        }

        ByteBuffer inputBuffer = null;
        try {
            inputBuffer = mediaCodec.getInputBuffer(index);
        } catch (Exception e) {
            CameraLog.logException(e);
        }
        if (inputBuffer == null) {
            return;
        }
        try {
            // When this returns false, zero bytes of the packet's length are written, so the codec
            // still gets a buffer of the right size with empty content.
            if (shouldWriteDataToInputBuffer()) {
                if (shouldBeChanged) {
                    inputBuffer.put(preprocess(dataBuffer));
                } else {
                    inputBuffer.put(dataBuffer.getData());
                }
            } else {
                inputBuffer.put(
                        new byte[dataBuffer.getData().remaining()]
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // The index is handed back so a later packet can use it. This packet is freed and
            // dropped.
            availableBufferIdList.add(index);
            dataBuffer.free();
            return;
        }
        // Resets the window to start at 0 and span the packet's size, so remaining() gives the
        // byte count to queue; for example, a dataSize of 4096 gives 4096.
        inputBuffer.position(0);
        inputBuffer.limit(dataBuffer.getDataSize());
        try {
            mediaCodec.queueInputBuffer(
                    index,
                    0,
                    inputBuffer.remaining(),
                    dataBuffer.getTimestamp(),
                    0
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bytes are already in the codec's buffer, so the packet is freed even if queueing
        // threw.
        dataBuffer.free();
    }

    public ByteBuffer preprocess(@NonNull DataBuffer dataBuffer) {
        return dataBuffer.getData();
    }

    /**
     * The default sends packets unchanged.
     */
    public boolean shouldPreprocess() {
        return false;
    }

    public boolean isReadyToPreprocess() {
        return false;
    }

    /**
     * CodecCallback passes true to releaseOutputBuffer only for non-empty, non-end-of-stream
     * output when this is true.
     */
    public boolean shouldRender() {
        return true;
    }

    public boolean shouldWriteDataToInputBuffer() {
        return true;
    }

    public boolean isConfigured() {
        return mediaCodec != null;
    }

    /**
     * Counts only idle input buffers, not every buffer the codec owns.
     */
    public int getInputBuffersCount() {
        return availableBufferIdList.size();
    }

    /**
     * Uses one idle input buffer with no data and the end-of-stream flag. If none is idle, nothing
     * is sent, and the next onInputBufferAvailable tries again. Sent once, as stop and the
     * callback thread may both try.
     */
    public synchronized void sendEndOfStream() {
        if (endOfStreamSent) {
            return;
        }
        Integer index = availableBufferIdList.poll();
        if (index == null) {
            return;
        }
        ByteBuffer inputBuffer = null;
        try {
            inputBuffer = mediaCodec.getInputBuffer(index);
        } catch (Exception e) {
            CameraLog.logException(e);
        }
        if (inputBuffer != null) {
            // The flag is set before queueing, so a second caller returns early.
            endOfStreamSent = true;
            mediaCodec.queueInputBuffer(
                    index,
                    0,
                    0,
                    0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
            );
        } else {
            FirebaseCrashlytics.getInstance().log("NO BUFFER_FLAG_END_OF_STREAM");
        }
    }

    /**
     * Null-safe checks of single flags in BufferInfo; this one and the two after it only test
     * bits.
     */
    public boolean isCodecConfig(MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo == null) {
            return false;
        }
        return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) !=0;
    }

    public boolean isKeyFrame(MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo == null) {
            return false;
        }
        return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }

    public boolean isEndOfStream(MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo == null) {
            return false;
        }
        return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

}
