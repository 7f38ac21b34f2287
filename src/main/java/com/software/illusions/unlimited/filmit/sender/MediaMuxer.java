/*
 * Base class that takes encoded audio and video packets from a shared MediaQueue and passes them,
 * interleaved by timestamp, to the subclass methods handleAudioPacket and handleVideoPacket. The
 * queue calls onPacketsReady, which submits a runnable built from this muxer to a four-thread
 * executor. Each processPacket call makes one decision and reports it to the queue through
 * packetHandled (true for audio, false for video) or packetNotHandled. Codec info packets for both
 * streams must be handled before any media goes out. After that, both streams are rebased to a
 * common zero using session start times and an optional microphone delay.
 */
package com.software.illusions.unlimited.filmit.sender;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.HeadsetStateMonitor;
import com.software.illusions.unlimited.filmit.model.SystemMessage;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;
import com.software.illusions.unlimited.filmit.utils.ThreadExecutorWrapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import unnamed.CameraLog;
import unnamed.HudHideRunnable;
import unnamed.SystemMessageNotifier;

public abstract class MediaMuxer implements MediaQueue.Listener {

    /**
     * Bound to the main looper so listener callbacks and error messages run on the UI thread,
     * whichever executor thread processes packets.
     */
    protected Handler mainThreadHandler;
    @Getter
    protected MediaQueue mediaQueue = new MediaQueue();

    /**
     * Progress value posted at the end; handleVideoSendingCompletion also forces it as soon as
     * either encoded queue is empty.
     */
    public static final int SENDING_COMPLETED = 100;

    public interface Listener {
        void onMediaMuxerError(MediaMuxer mediaMuxer, Exception error);
        void onSystemMessage(Bundle params);
    }

    public enum StreamQuality {
        UNKNOWN,
        LOW,
        NORMAL,
        HIGH
    };

    /**
     * Each flag is set once that stream's codec info packet is handled, or both are set by
     * onMetadataSent; until both are true, processPacket holds media packets back.
     */
    protected boolean audioMetaDataSent = false, videoMetaDataSent = false;
    /**
     * Last timestamps after the stream offsets are subtracted; processPacket compares them to
     * choose which stream goes next.
     */
    public long audioTimestamp, videoTimestamp;
    protected long audioFramesCount = 0, videoFramesCount = 0;
    /**
     * Byte total captured by completeVideoSending; a non-zero value turns on progress reporting,
     * and it is reset to zero together with sentBytes once progress reaches 100.
     */
    public long totalBytes;
    public long sentBytes;
    public boolean firstAudioSent, firstVideoSent;

    public final ThreadExecutorWrapper executor;
    protected CaptureConfig captureConfig;
    protected Listener listener;

    protected AudioCodecInfoPacket audioCodecInfoPacket;
    protected VideoCodecInfoPacket videoCodecInfoPacket;

    /**
     * Per-stream base subtracted from packet timestamps; -1 means not yet chosen. processPacket
     * first sets one of them from the start-time difference, then sets both from the first pair of
     * packets that pass the drop check.
     */
    public long audioOffset = -1;
    public long videoOffset = -1;
    /**
     * Extra delay added to a stream's start time when offsets are computed, filled from the
     * configured external mic delay.
     */
    public long audioDelayUs = 0;
    public long videoDelayUs = 0;
    @Setter
    public boolean handleOffset = true;

    /**
     * Drains every queued audio packet, then every queued video packet, with no interleaving or
     * offset subtraction; timestamps go through adjustTimestamp only. The next packet is polled
     * only after the subclass accepts the current one, so a rejected packet is offered again.
     */
    public void flush() {
        DataBuffer audioPacket = mediaQueue.pollAudioPacket();
        DataBuffer videoPacket = mediaQueue.pollVideoPacket();
        while (audioPacket != null) {
            if (handleAudioPacket((AudioPacket)audioPacket, adjustTimestamp(audioPacket.getTimestamp()))) {
                mediaQueue.packetHandled(true);
                audioPacket = mediaQueue.pollAudioPacket();
            }
        }
        while (videoPacket != null) {
            if (handleVideoPacket((VideoPacket)videoPacket, adjustTimestamp(videoPacket.getTimestamp()))) {
                mediaQueue.packetHandled(false);
                videoPacket = mediaQueue.pollVideoPacket();
            }
        }
    }

    /**
     * Clears the session-wide start times and capture pause values, so a later muxer's
     * processPacket waits for fresh start times. It also drops the listener so later progress
     * messages are skipped, then releases the executor.
     */
    public void release() {
        FirebaseCrashlytics.getInstance().log("MediaMuxer release " + audioFramesCount + " " + videoFramesCount);
        FilmItApp.Session.videoStartTime = 0;
        FilmItApp.Session.audioStartTime = 0;
        FilmItApp.getSession().setCapturePauseDuration(0);
        FilmItApp.getSession().setCapturePauseTime(0);
        listener = null;
        executor.release();
    }

    /**
     * Registers as the queue's listener; the executor has four threads and is tagged with the
     * runtime subclass.
     */
    public MediaMuxer(CaptureConfig captureConfig, Listener listener) {
        mediaQueue.setListener(this);
        this.captureConfig = captureConfig;
        this.listener = listener;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        executor = new ThreadExecutorWrapper(this.getClass(), 4);
    }

    /**
     * Runs the subclass init; any exception is logged and posted to the main thread as a
     * MessageTask carrying the error, rather than propagating to the caller.
     */
    public void start() {
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            CameraLog.log("Media Muxer init error", FirebaseCrashlytics.getInstance());
            mainThreadHandler.post(new MessageTask(MediaMuxer.this, e, 2));
        }
    }

    public void stop() {
        release();
    }

    @Override
    public void onPacketsReady() {
        // Work is handed to the executor, so it runs off the thread that signalled the queue.
        HudHideRunnable hudHideRunnable = new HudHideRunnable(this, 1);
        executor.submit(hudHideRunnable);
    }

    public void executeTask(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Works on the heads of the audio and video queues. Before any codec info packet is sent, a
     * missing head defers the call. A codec info packet is handled with timestamp 0; a repeated
     * one is discarded and reported as handled.
     */
    public void processPacket() {
        DataBuffer audioPacket = mediaQueue.pollAudioPacket();
        DataBuffer videoPacket = mediaQueue.pollVideoPacket();
        if (!videoMetaDataSent && !audioMetaDataSent && ((audioPacket == null) || (videoPacket == null))) {
            FirebaseCrashlytics.getInstance().log("!videoMetaDataSent && !audioMetaDataSent");
            mediaQueue.packetNotHandled();
            return;
        }
        if ((audioPacket != null) && (videoPacket != null)) {
            // On the first pair of codec info packets, copies are kept for later reuse (MpegMuxer
            // re-adds tracks from them after a file split), and the subclass is notified.
            if ((videoPacket instanceof VideoCodecInfoPacket) && (audioPacket instanceof AudioCodecInfoPacket) &&
                (audioCodecInfoPacket == null) && (videoCodecInfoPacket == null)) {
                audioCodecInfoPacket = new AudioCodecInfoPacket((AudioCodecInfoPacket) audioPacket);
                videoCodecInfoPacket = new VideoCodecInfoPacket((VideoCodecInfoPacket) videoPacket);
                onMediaInfoPacketsReceived(audioCodecInfoPacket, videoCodecInfoPacket);
            }
            // Video metadata goes first; the method returns after it, so the audio head is looked
            // at again on the next call.
            if (videoPacket instanceof VideoCodecInfoPacket) {
                if (!videoMetaDataSent) {
                    if (handleVideoPacket((VideoPacket) videoPacket, 0)) {
                        videoMetaDataSent = true;
                        mediaQueue.packetHandled(false);
                    } else mediaQueue.packetNotHandled();
                } else {
                    mediaQueue.packetHandled(false);
                    FirebaseCrashlytics.getInstance().log("Video metadata packet not handled");
                }
                return;
            }
            if (audioPacket instanceof AudioCodecInfoPacket) {
                if (!audioMetaDataSent) {
                    if (handleAudioPacket((AudioPacket) audioPacket, 0)) {
                        audioMetaDataSent = true;
                        mediaQueue.packetHandled(true);
                    } else mediaQueue.packetNotHandled();
                } else {
                    mediaQueue.packetHandled(true);
                    FirebaseCrashlytics.getInstance().log("Audio metadata packet not handled");
                }
                return;
            }
            if (audioMetaDataSent && videoMetaDataSent) {
                if (handleOffset) {
                    // Reports not handled until both session start times are known.
                    if (FilmItApp.Session.audioStartTime <= 0 || FilmItApp.Session.videoStartTime <= 0) {
                        mediaQueue.packetNotHandled();
                        return;
                    }
                    if (audioOffset == -1 && videoOffset == -1) {
                        try {
                            // Mic delay applies only with a headset connected, API 23 or higher,
                            // and the external mic enabled. Example: micDelay -200 ms gives
                            // videoDelayUs 200000; +150 ms gives audioDelayUs 150000.
                            if (captureConfig.getAudio().getHeadsetType() != HeadsetStateMonitor.Type.NONE
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && captureConfig.getAudio().isUseExternalMic()) {
                                // Compensate the configured external microphone delay
                                long audioVideoOffsetUs = TimeUnit.MILLISECONDS.toMicros(captureConfig.getAudio().getMicDelay());
                                if (audioVideoOffsetUs < 0) {
                                    videoDelayUs = Math.abs(audioVideoOffsetUs);
                                } else audioDelayUs = audioVideoOffsetUs;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // The later-starting stream gets the positive offset and the other stays
                        // -1. Example: audio start 1000, video start 1500, no delay: videoOffset
                        // 500, audioOffset -1. Equal times give videoOffset 0.
                        long audioTime = FilmItApp.Session.audioStartTime + audioDelayUs;
                        long videoTime = FilmItApp.Session.videoStartTime + videoDelayUs;
                        if (audioTime > videoTime) {
                            audioOffset = audioTime - videoTime;
                        } else videoOffset = videoTime - audioTime;
                    }
                    // Drops leading packets of the other stream whose timestamps fall below the
                    // offset. Continuing the example, audio packets under 500 are freed and
                    // reported as handled, so the queue advances past them.
                    if ((audioOffset > 0) && (videoOffset == -1)) {
                        if (videoPacket.getTimestamp() <= audioOffset) {
                            videoPacket.free();
                            mediaQueue.packetHandled(false);
                            return;
                        }
                    } else if ((videoOffset > 0) && (audioOffset == -1)) {
                        if (audioPacket.getTimestamp() < videoOffset) {
                            audioPacket.free();
                            mediaQueue.packetHandled(true);
                            return;
                        }
                    }
                    // The first pair that survives the drop check becomes the zero point. Both
                    // offsets are replaced by the current head timestamps, so the start-time
                    // offset acts only as a filter. After this, both offsets are set and the block
                    // is skipped.
                    if ((audioOffset == -1) || (videoOffset == -1)) {
                        audioOffset = audioPacket.getTimestamp();
                        videoOffset = videoPacket.getTimestamp();
                        FirebaseCrashlytics.getInstance().log("Media offsets a " + audioOffset + " v " + videoOffset);
                    }
                }
                // Rebases both heads; the smaller goes out first and ties favour audio. Example:
                // audio 40 and video 33 after rebasing sends the video packet.
                audioTimestamp = audioPacket.getTimestamp() - audioOffset;
                videoTimestamp = videoPacket.getTimestamp() - videoOffset;

                if (audioTimestamp <= videoTimestamp) {
                    if (handleAudioPacket((AudioPacket) audioPacket, adjustTimestamp(audioTimestamp))) {
                        if (!firstAudioSent) {
                            firstAudioSent = true;
                            FirebaseCrashlytics.getInstance().log("First audioPacketSent:" + audioTimestamp + " x " + videoTimestamp);
                        }
                        audioFramesCount++;
                        // Progress is counted only while completeVideoSending has set a total.
                        if (totalBytes > 0) {
                            handleVideoSendingCompletion(audioPacket.getDataSize());
                        }
                        // Gyro metadata is written up to the time of the packet just sent, keeping
                        // it interleaved with the media.
                        if (captureConfig.getVideo().isGyroMetadata()) {
                            handleMetadata(adjustTimestamp(audioTimestamp));
                        }
                        mediaQueue.packetHandled(true);
                    } else mediaQueue.packetNotHandled();
                } else {
                    if (handleVideoPacket((VideoPacket) videoPacket, adjustTimestamp(videoTimestamp))) {
                        if (!firstVideoSent) {
                            firstVideoSent = true;
                            FirebaseCrashlytics.getInstance().log("First videoPacketSent " + audioTimestamp + " x " + videoTimestamp);
                        }
                        videoFramesCount++;
                        if (totalBytes > 0) {
                            handleVideoSendingCompletion(videoPacket.getDataSize());
                        }
                        if (captureConfig.getVideo().isGyroMetadata()) {
                            handleMetadata(adjustTimestamp(videoTimestamp));
                        }
                        mediaQueue.packetHandled(false);
                    } else mediaQueue.packetNotHandled();
                }
                return;
            }
        } else FirebaseCrashlytics.getInstance().log("(audioPacket == null) || (videoPacket == null)");
        // Reached when a head is missing after some metadata was sent, or when both heads are
        // media packets but the metadata is not yet complete.
        mediaQueue.packetNotHandled();
    }

    /**
     * Lets a subclass that adds tracks itself skip waiting for codec info packets in
     * processPacket.
     */
    public void onMetadataSent() {
        audioMetaDataSent = true;
        videoMetaDataSent = true;
    }

    /**
     * Snapshots the queued byte size as the progress total; if either encoded queue is already
     * empty, completion is reported at once.
     */
    public void completeVideoSending() {
        totalBytes = mediaQueue.getSizeBytes();
        if (mediaQueue.getEncodedVideoQueue().isEmpty() || mediaQueue.getEncodedAudioQueue().isEmpty()) {
            handleVideoSendingCompletion(totalBytes);
        }
    }

    /**
     * Adds to sent bytes and posts a percentage. Example: total 1000 and sent 250 give 25. The
     * value becomes 100 once either queue is empty, and then both counters reset, so later packets
     * no longer report progress.
     */
    public void handleVideoSendingCompletion(long sentSize) {
        sentBytes = sentBytes + sentSize;
        int completed = (int)((((float)sentBytes)/((float)totalBytes))*100);
        if (mediaQueue.getEncodedVideoQueue().isEmpty() || mediaQueue.getEncodedAudioQueue().isEmpty()) {
            completed = SENDING_COMPLETED;
        }
        if (completed >= 100) {
            totalBytes = 0;
            sentBytes = 0;
        }
        Bundle systemMessage = SystemMessage.create(8);
        systemMessage.putInt("videoSendingProgress", completed);
        Listener listener = this.listener;
        if (listener != null) {
            mainThreadHandler.post(new SystemMessageNotifier(listener, systemMessage, 0));
        }
    }

    /**
     * Reports the configured maximum video bitrate.
     */
    public int getBitrate() {
        return captureConfig.getVideo().getBitrate().getMax();
    }

    public abstract void init() throws IOException;
    public abstract boolean handleAudioPacket(AudioPacket audioPacket, long timestamp);
    public abstract boolean handleVideoPacket(VideoPacket videoPacket, long timestamp);
    public void onMediaInfoPacketsReceived(AudioCodecInfoPacket audioCodecInfoPacket, VideoCodecInfoPacket videoCodecInfoPacket) {};
    public void handleMetadata(long position) {};
    /**
     * Removes the video offset and the session video start time so gyro samples line up with
     * rebased video timestamps. The result can be negative, which MpegMuxer.handleMetadata treats
     * as too early.
     */
    public long getMetadataTimestamp(long packetTimestamp) {
        return adjustTimestamp(packetTimestamp - videoOffset - FilmItApp.Session.videoStartTime);
    }

    /**
     * Hook applied to outgoing timestamps, returning them unchanged here; subclasses may override
     * it.
     */
    public long adjustTimestamp(long timestamp) {
        return timestamp;
    }

}
