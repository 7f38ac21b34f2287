/*
 * Plays or exports a list of clips, one task after another, on its own worker thread, which starts
 * only when the renderer reports it is prepared. For each task the worker opens audio and video
 * extractors, starts a surface-backed video decoder and, if the clip has audio, an audio decoder.
 * It then reads video samples in order, maps their times onto one continuous pts line, feeds the
 * audio read up to that time, and waits for the renderer to confirm the frame through
 * onFrameAvailable. In player mode that callback paces frames and writes decoded audio to an
 * AudioTrack, while play, pause and seekTo steer the worker through playLock. In export mode the
 * muxer is drained, split and finally stopped, and events are posted to the main thread.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.video;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.decoder.audio.AudioDecoder;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.model.queue.AudioPacketQueue;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.sender.MpegMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import unnamed.CameraEventRunnable;
import unnamed.DecoderEventRunnable;

public class VideoEditorDecoder implements VideoWithOverlaysRenderer.Listener, Runnable {

    /**
     * Monitor the worker parks on while paused. wakeUp notifies it.
     */
    public final Object playLock = new Object();
    public final List<VideoEditTask> tasks;
    public final Surface surface;
    public final Thread thread;
    public final Handler mainHandler;
    public final VideoWithOverlaysRenderer renderer;
    /**
     * Compressed audio samples read by the worker and consumed by the audio decoder.
     */
    public final AudioPacketQueue audioInputQueue = new AudioPacketQueue();
    /**
     * Filled by AudioPacketListener with decoded audio. In player mode, onFrameAvailable removes
     * and plays the entries stamped at or before each frame.
     */
    public final AudioPacketQueue decodedAudioQueue = new AudioPacketQueue();
    /**
     * Guards frameAvailable, the handshake between onFrameAvailable on the renderer side and
     * waitForFrameAck on the worker.
     */
    public final Object frameLock = new Object();
    /**
     * Gives waitMillis a monitor for a timed wait that an interrupt can break.
     */
    public final Object sleepLock = new Object();
    public Listener listener;
    public CaptureConfig captureConfig;
    public VideoEncoder videoEncoder;
    public AudioEncoder audioEncoder;
    public MpegMuxer muxer;
    public MediaQueue mediaQueue;
    public VideoEditTask task;
    /**
     * Continuous output timestamps in microseconds, carried across segments and tasks. Each sample
     * adds its gap from the previous sample of the same segment.
     */
    public long videoPts = 0;
    public long audioPts = 0;
    public MediaExtractor audioExtractor, videoExtractor;
    public boolean hasAudio = true;
    /**
     * Source time of the previous sample in the current segment. It is -1 at a segment start, so
     * the first sample adds a zero gap.
     */
    public long lastAudioSampleTime = -1;
    public long videoStartTime = -1;

    /**
     * Trim bounds moved onto the output pts line. onFrameAvailable draws only frames inside them,
     * and resetSegment zeroes them between exported tasks.
     */
    public long trimStartOffset, trimEndOffset;
    public AudioDecoder audioDecoder;
    public VideoDecoder videoDecoder;
    /**
     * When true, frames are shown in real time with sound. When false, the worker exports as fast
     * as frames are confirmed.
     */
    @Setter
    public boolean playerMode = false;
    /**
     * Written by callers through play and pause and read by the worker, hence volatile.
     */
    public volatile boolean playing;
    /**
     * Set when playback reaches the end. The next play seeks back to the start, reopening the
     * extractors first.
     */
    public boolean rewindPending = false;
    /**
     * Wall-clock millis and nanosecond frame time of the last shown frame, used to pace the next
     * one. pause zeroes the wall time so the first frame after resuming is not delayed.
     */
    public long lastFrameWallTime, lastFramePts;
    public AudioTrack audioTrack;
    /**
     * Source time of the last video sample queued. The pause check in run compares the next sample
     * against it.
     */
    @Getter
    public long timestamp;
    /**
     * Track indices chosen in run, kept so seekTo can re-select the same tracks on freshly opened
     * extractors.
     */
    public int audioTrackIndex = -1;
    public int videoTrackIndex = -1;
    /**
     * Set by onFrameAvailable and cleared by waitForFrameAck. Both happen under frameLock.
     */
    public boolean frameAvailable;

    /**
     * Only builds the worker thread, which does not start here.
     */
    public VideoEditorDecoder(List<VideoEditTask> tasks, Surface surface, VideoWithOverlaysRenderer renderer) {
        this.tasks = tasks;
        this.surface = surface;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.renderer = renderer;
        this.thread = new Thread(this);
        thread.setName(getClass().getSimpleName() + ":Processing");
        thread.setPriority(Thread.NORM_PRIORITY);
    }

    /**
     * Returns -1 when the key is absent or not a number, because parsing then throws and the
     * exception is caught.
     */
    public static int parseIntMetadata(MediaMetadataRetriever mediaMetadataRetriever, int key) {
        try {
            return Integer.parseInt(mediaMetadataRetriever.extractMetadata(key));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Wakes a worker parked in waitForPlay. play, seekTo and stop all go through here.
     */
    public final void wakeUp() {
        synchronized (playLock) {
            playLock.notifyAll();
        }
    }

    @Override
    public void onFrameAvailable(long frameTimeNanos) {
        try {
            // Frame time goes to microseconds to match audio, trim and overlay times, e.g.
            // 2,000,000,000 ns gives 2,000,000 µs.
            long adjustedPts = TimeUnit.NANOSECONDS.toMicros(frameTimeNanos);

            Bookmark trimRange = task.trimRange;
            if (playerMode) {
                long nextFrameWaitTimeMs = 0;
                // The wait is the frame gap minus the wall time already spent, e.g. frames
                // 33,333,333 ns apart with 10 ms elapsed give a 23 ms sleep.
                if (lastFrameWallTime != 0 && isPlaying())
                    nextFrameWaitTimeMs = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos - lastFramePts) - (System.currentTimeMillis() - lastFrameWallTime);

                // Audio
                lastFrameWallTime = System.currentTimeMillis();
                if (audioTrack != null && isPlaying()) {
                    // Writes each decoded buffer stamped at or before this frame and stops at the
                    // first later one, so sound is released in step with the picture.
                    Iterator<DataBuffer> it = decodedAudioQueue.iterator();
                    while (it.hasNext()) {
                        DataBuffer next = it.next();
                        long ts = next.getTimestamp();
                        if (ts <= adjustedPts) {
                            byte[] data = next.consume();
                            audioTrack.write(data, 0, data.length);
                            decodedAudioQueue.remove(next);
                        } else break;
                    }
                }

                if (nextFrameWaitTimeMs > 0) {
                    try {
                        Thread.sleep(nextFrameWaitTimeMs);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Stored after the sleep, so the next frame's gap is measured from this frame's time.
            lastFramePts = frameTimeNanos;

            // After a seek to the sync sample before the trim start, the early frames fall below
            // trimStartOffset and are decoded but not drawn.
            if (trimRange.isTrim()) {
                if (adjustedPts >= trimStartOffset && adjustedPts <= trimEndOffset) {
                    renderer.draw(adjustedPts);
                }
            } else {
                renderer.draw(adjustedPts);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Placed after the catch, so a failed draw still reports the packet as handled.
        mediaQueue.packetHandled(false);

        // Lets the worker in waitForFrameAck move on to the next sample.
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    @Override
    public void onRendererPrepared() {
        // The worker starts here, so start must have been called first for anything to be
        // processed.
        thread.start();

        if (listener != null) {
            listener.onPrepared();
        }
    }

    public void pause() {
        // The worker parks at its next waitForPlay check.
        lastFrameWallTime = 0;
        playing = false;
    }

    public boolean isPlaying() {
        // Outside player mode this is always false, so frames are never paced and no audio is
        // written.
        if (!playerMode) return false;
        return playing;
    }

    public void play() {
        // After playback ran to the end, play first seeks to the trim start, or to 0 when there is
        // no trim.
        if (rewindPending) {
            seekTo(0);
            rewindPending = false;
        }
        playing = true;
        wakeUp();
    }

    @Override
    public void run() {

        // Each task runs to completion before the next begins. Pts values keep running across
        // tasks.
        for (VideoEditTask task : tasks) {
            this.task = task;
            renderer.setCurrentTask(task);
            renderer.initTaskOverlays();
            renderer.calculateVideoSize(captureConfig.getVideo().getResolution(), this.task);

            VideoEditTask next = task;
            audioExtractor = new MediaExtractor();
            videoExtractor = new MediaExtractor();

            // Frames are decoded straight onto the renderer's video texture rather than into byte
            // buffers.
            SurfaceTexture surfaceTexture = renderer.getVideoTexture(1);
            Surface surface = new Surface(surfaceTexture);

            // Codec info and config are null, so this decoder depends on the track format set
            // below. It is fed from the encoded-video queue that the loop fills.
            videoDecoder = new VideoDecoder(surface, mediaQueue.getEncodedVideoQueue(), null, null, new LoggingListener());

            try {
                audioExtractor.setDataSource(FilmItApp.getInstance(), next.uri, null);
                videoExtractor.setDataSource(FilmItApp.getInstance(), next.uri, null);
            } catch (Exception e) {
                e.printStackTrace();
                audioExtractor.release();
                videoExtractor.release();
                continue;
            }

            MediaFormat audioFormat = null;
            // The first track whose mime starts with audio/ is selected. With none, audioFormat
            // stays null and the clip is treated as silent.
            for (int index = 0; index < audioExtractor.getTrackCount(); index++) {
                MediaFormat format = audioExtractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio/")) {
                    audioExtractor.selectTrack(index);
                    audioFormat = format;
                    audioTrackIndex = index;
                    break;
                }
            }

            for (int index = 0; index < videoExtractor.getTrackCount(); index++) {
                MediaFormat format = videoExtractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("video/")) {
                    videoDecoder.setMediaFormat(format);
                    videoExtractor.selectTrack(index);
                    videoTrackIndex = index;
                    break;
                }
            }

            // hasAudio is set here for each task from whether it has an audio track.
            if (audioFormat == null) {
                hasAudio = false;
            } else {
                hasAudio = true;
                // The task's audio config takes the clip's own sample rate, bit rate and channel
                // count.
                CaptureConfig.Audio audioConfig = this.task.captureConfig.getAudio();
                int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                audioConfig.setSampleRate(sampleRate);

                int bitRate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                audioConfig.setBitrate(new CaptureConfig.Bitrate(bitRate));

                int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                audioConfig.setChannels(channelCount);
            }

            if (hasAudio) {
                if (playerMode) {
                    int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Any channel count other than 1 is played as stereo, as 16-bit PCM.
                    int channelMask = (channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                    int audioFormatToUse = AudioFormat.ENCODING_PCM_16BIT;
                    AudioTrack.getMinBufferSize(sampleRate, channelMask, audioFormatToUse);

                    if (playerMode) {
                        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, audioFormatToUse);
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, audioFormatToUse, bufferSize, AudioTrack.MODE_STREAM);
                        audioTrack.play();
                        audioTrack.setPlaybackRate(sampleRate);
                    }
                }

                // Decoded audio comes back through AudioPacketListener into decodedAudioQueue.
                audioDecoder = new AudioDecoder(audioInputQueue,null, null,new AudioPacketListener(this));

                audioDecoder.setMediaFormat(audioFormat);
                audioDecoder.start();
            }
            videoDecoder.start();

            Bookmark range = this.task.trimRange;
            CaptureConfig.Video videoConfig = this.task.captureConfig.getVideo();
            CaptureConfig.Resolution resolution = videoConfig.getResolution();
            // These buffers are reused for every sample read in this task and are sized width
            // times height of the task resolution.
            ByteBuffer videoBuffer = ByteBuffer.allocate(resolution.getWidth() * resolution.getHeight());
            ByteBuffer audioBuffer = ByteBuffer.allocate(resolution.getWidth() * resolution.getHeight());

            if (range.isTrim()) {
                videoExtractor.seekTo(range.getStartTimestamp(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                if (hasAudio) {
                    audioExtractor.seekTo(range.getStartTimestamp(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
            }
            // Polls every 200 ms until the codec reports input buffers, so the first feed has one
            // to fill.
            int buffers = videoDecoder.getInputBuffersCount();
            while (buffers <= 0) {
                waitMillis(200L);
                buffers = videoDecoder.getInputBuffersCount();
            }
            while (!thread.isInterrupted()) {
                if (playerMode) {
                    // In player mode the loop parks while paused, unless a rewind is pending.
                    if (!playing && !rewindPending) {
                        waitForPlay();
                    }
                }

                long videoSampleTime = videoExtractor.getSampleTime();
                // Paused on the frame that was shown last: wait until playback resumes
                if (playerMode && !playing && videoSampleTime == timestamp) {
                    waitForPlay();
                }

                // Past the trim end the task is finished.
                if (range.isTrim() && videoSampleTime > range.getEndTimestamp()) {
                    break;
                }
                int size2 = videoExtractor.readSampleData(videoBuffer, 0);
                // A size of zero or less means the track has no more samples.
                if (size2 <= 0)
                    break;
                videoBuffer.rewind();
                videoBuffer.limit(size2);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.presentationTimeUs = videoSampleTime;
                info.flags = videoExtractor.getSampleFlags();
                info.size = size2;

                // A split fires once, at the first sample after the bookmark start. Everything
                // queued is written, the muxer starts a new file, and segment timing restarts. A
                // keyframe is requested after this packet is queued.
                boolean isSplitRequired = range.isSplit() && !range.isSplitted() && videoSampleTime > range.getStartTimestamp();
                if (isSplitRequired) {
                    range.setSplitted(true);
                    drainPipeline();
                    muxer.flush();
                    muxer.splitFile();
                    resetSegment(false);
                }

                // The first sample of a segment becomes the base. Trim and overlay times are made
                // relative to it, plus the pts it gets, e.g. trim start 5,000,000 µs and first
                // sample 4,800,000 µs give trimStartOffset 200,000 in the first task.
                if (videoStartTime == -1) {
                    videoStartTime = videoSampleTime;
                    if (range.isTrim()) {
                        trimStartOffset = videoPts + range.getStartTimestamp() - videoSampleTime;
                        trimEndOffset = videoPts + range.getEndTimestamp() - videoSampleTime;
                    }
                    for (AddOverlayTask addOverlayTask : task.addOverlayTasks) {
                        Bookmark bookmark = addOverlayTask.visibilityRange;
                        addOverlayTask.setStartTime(videoPts + bookmark.getStartTimestamp() - videoSampleTime);
                        addOverlayTask.setEndTime(videoPts + bookmark.getEndTimestamp() - videoSampleTime);
                    }
                }

                // Pts grows by the gap between consecutive source samples, e.g. samples at
                // 1,000,000 and 1,033,333 µs add 33,333, while the first sample of a segment adds
                // 0.
                long diff = videoSampleTime - videoStartTime;
                videoPts += diff;
                mediaQueue.addVideoPacket(new VideoPacket(videoBuffer, info, false, videoPts));
                videoDecoder.feed();
                videoStartTime = videoSampleTime;
                if (isSplitRequired) {
                    videoEncoder.requestKeyframe();
                }

                // At end of stream the player stops, marks a rewind, posts an event to the main
                // thread and parks. An export ends the task.
                if (!videoExtractor.advance()) {
                    if (playerMode) {
                        playing = false;
                        rewindPending = true;
                        mainHandler.post(new DecoderEventRunnable(this, 1));
                        waitForPlay();
                    } else
                        break;
                } else {
                    if (hasAudio) {
                        // The limit check uses the time of the sample about to be read
                        long sampleTime = audioExtractor.getSampleTime();
                        // Audio is read until a sample lies past the current video sample, which
                        // keeps the audio no further ahead than the video.
                        do {
                            sampleTime = audioExtractor.getSampleTime();
                            if (sampleTime > videoSampleTime) break;
                            if (!range.isFullLength() && !range.isSplit() && sampleTime > range.getEndTimestamp())
                                break;

                            int size = audioExtractor.readSampleData(audioBuffer, 0);
                            if (size <= 0)
                                break;
                            audioBuffer.rewind();
                            audioBuffer.limit(size);
                            MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();

                            audioInfo.presentationTimeUs = sampleTime;
                            audioInfo.flags = audioExtractor.getSampleFlags();
                            audioInfo.size = size;
                            // audioPts follows the same gap rule as videoPts and restarts its base
                            // each segment.
                            if (lastAudioSampleTime == -1) {
                                lastAudioSampleTime = sampleTime;
                            }
                            long diff2 = sampleTime - lastAudioSampleTime;
                            audioPts += diff2;
                            AudioPacket packet = new AudioPacket(audioBuffer, audioInfo, audioPts);

                            audioInputQueue.add(packet);
                            audioDecoder.feed();
                            lastAudioSampleTime = sampleTime;
                        } while (audioExtractor.advance());
                    }

                    // Recorded before the frame wait, so the pause check sees the sample just
                    // queued.
                    timestamp = videoSampleTime;

                    synchronized (frameLock) {
                        // Blocks until the renderer confirms this frame or 200 ms pass.
                        waitForFrameAck();
                    }
                    if (!playerMode) {
                        // An export posts an event with the task's range to the main thread after
                        // each frame.
                        mainHandler.post(new CameraEventRunnable(21, this, range));
                    }
                }
            }

            // Tear-down order is drain, stop decoders, release extractors and clear queues. Last
            // comes the pts gap before the next task. Only an export has a muxer to drain.
            if (muxer != null) {
                drainPipeline();
            }
            videoDecoder.stop();
            if (hasAudio) {
                audioDecoder.stop();
            }
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }

            videoExtractor.release();
            audioExtractor.release();


            mediaQueue.clear();
            audioInputQueue.clear();
            decodedAudioQueue.clear();

            // In an export this opens a gap of one audio packet and one frame between tasks, e.g.
            // 33,333 µs of video at 30 fps.
            resetSegment(true);

            renderer.deInitTaskOverlays();

        }

        // After the last task, the encoders and muxer are stopped and the output uri is posted to
        // the main thread.
        if (videoEncoder != null) {
            videoEncoder.stop();
        }

        if (hasAudio && audioEncoder != null) {
            audioEncoder.stop();
        }

        if (muxer != null) {
            Uri filePath = muxer.getVideoFileUri();
            muxer.stop();
            mainHandler.post(new CameraEventRunnable(19, this, filePath));
        }

        if (renderer != null) {
            renderer.stop();
        }
    }

    /**
     * delay is in milliseconds, e.g. 1500 seeks to 1,500,000 µs. Zero means the trim start,
     * clamped to at least 0. After a seek, the audio extractor advances one sample past the sync
     * sample. A pending rewind reopens both extractors, re-selects the stored track indices and
     * seeks them to the target time.
     */
    public void seekTo(int delay) {

        long sampleTime = TimeUnit.MILLISECONDS.toMicros(delay);
        if (delay == 0) {
            sampleTime = task.trimRange.getStartTimestamp();
            if (sampleTime < 0) sampleTime = 0;
        }
        // Segment timing restarts, so the first sample read after the seek becomes a new base.
        resetSegment(false);
        if (audioExtractor != null) {
            try {
                audioExtractor.seekTo(sampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                audioExtractor.advance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (videoExtractor != null) {
            try {
                if (rewindPending) {
                    try {
                        if (hasAudio) {
                            audioExtractor.release();
                            audioExtractor = new MediaExtractor();
                            audioExtractor.setDataSource(FilmItApp.getInstance(), task.uri, null);
                            audioExtractor.selectTrack(audioTrackIndex);
                            audioExtractor.seekTo(sampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }

                        videoExtractor.release();
                        videoExtractor = new MediaExtractor();
                        videoExtractor.setDataSource(FilmItApp.getInstance(), task.uri, null);
                        videoExtractor.selectTrack(videoTrackIndex);
                        videoExtractor.seekTo(sampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    } catch (Exception ex) {
                        ex.getMessage();
                        ex.printStackTrace();
                    }
                    rewindPending = false;
                } else {
                    try {
                        videoExtractor.seekTo(sampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                // Wakes the worker so it reads from the new position.
                wakeUp();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onOverlaysListChanged() {

    }

    /**
     * Restarts per-segment timing. In an export with doOffsets it also adds one audio packet and
     * one frame interval at the configured fps to the running pts, requests a keyframe and clears
     * the trim offsets. In player mode only the sample bases reset.
     */
    public final void resetSegment(boolean doOffsets) {
        videoStartTime = -1;
        lastAudioSampleTime = -1;

        if (!playerMode) {
            if (doOffsets) {
                audioPts = audioPts + captureConfig.getAudio().getOnePacketLength();
                videoPts = videoPts + TimeUnit.SECONDS.toMicros(1) / FilmItApp.getSettings().getFps();
                videoEncoder.requestKeyframe();
                trimEndOffset = 0;
                trimStartOffset = 0;
            }
        }
    }

    /**
     * Requires the muxer to be set. It is called only from the worker thread.
     */
    public final void drainPipeline() {
        // Keeps waiting in 200 ms steps while any of the four queues still holds packets. Then it
        // flushes the muxer and waits one more second.
        while (
                !decodedAudioQueue.isEmpty()
                        || !mediaQueue.getEncodedVideoQueue().isEmpty()
                        || !audioInputQueue.isEmpty()
                        || !muxer.getMediaQueue().isEmpty()) {
            waitMillis(200L);
        }
        muxer.flush();
        waitMillis(1_000);
    }

    public final void waitForPlay() {
        // Waits only while not playing, has no timeout and returns on wakeUp; an interrupt is
        // kept set, other exceptions are only logged.
        synchronized (playLock) {
            try {
                if (!playing) playLock.wait();
            } catch (Exception ex) {
                if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
                ex.printStackTrace();
            }
        }
    }

    /**
     * run calls this with frameLock already held. When 200 ms pass without a frame, the packet is
     * reported as handled here so the queue still advances.
     */
    public final void waitForFrameAck() {
        synchronized (frameLock) {
            try {
                // An ack that arrived before this wait still counts; the flag is cleared once it
                // has been seen.
                if (!frameAvailable) {
                    frameLock.wait(200L);
                }
                if (!frameAvailable) {
                    mediaQueue.packetHandled(false);
                }
                frameAvailable = false;
            } catch (Exception ex) {
                if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
                ex.printStackTrace();
            }
        }
    }

    /**
     * A timed wait on sleepLock stands in for Thread.sleep. An interrupt ends it early and stays
     * set on the thread.
     */
    public final void waitMillis(long millis) {
        synchronized (sleepLock) {
            try {
                sleepLock.wait(millis);
            } catch (Exception ex) {
                if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hands the renderer its two event runnables and this object as listener. The worker thread
     * starts once the renderer calls onRendererPrepared.
     */
    public void start(Context surfaceContext, Listener listener) {
        this.listener = listener;
        renderer.start(new CameraEventRunnable(20, this, surfaceContext),
                new DecoderEventRunnable(this, 0),
                this);
    }

    /**
     * The interrupt is checked only at the top of the loop, so the current sample finishes before
     * the worker stops.
     */
    public void stop() {
        wakeUp();
        thread.interrupt();
    }

    /**
     * One clip to process: its uri, trim bookmark, orientation, crop and overlays. Its capture
     * config is updated by run with the clip's audio parameters.
     */
    public static class VideoEditTask {
        public final Uri uri;
        @Getter
        public final Bookmark trimRange;
        @Getter
        public final boolean portrait;
        @Getter
        public final RectF cropRect;
        @Setter
        @Getter
        public CaptureConfig captureConfig;
        @Getter
        @Setter
        public ArrayList<AddOverlayTask> addOverlayTasks;

        public VideoEditTask(Uri uri, Bookmark trimRange, boolean portrait, RectF cropRect) {
            this.uri = uri;
            this.trimRange = trimRange;
            this.portrait = portrait;
            this.cropRect = cropRect;
            this.addOverlayTasks = new ArrayList<>();
        }
    }

    /**
     * An overlay with its visibility range. startTime and endTime are set by run relative to the
     * first decoded sample, plus the pts it gets.
     */
    @Getter
    public static class AddOverlayTask {
        @Setter
        public Bookmark visibilityRange;
        public Overlay overlay;
        public long startTime;
        public long endTime;

        public AddOverlayTask(Overlay overlay) {
            this.overlay = overlay;
            this.visibilityRange = new Bookmark();
        }

        public void setOverlay(Overlay overlay) {
            this.overlay = overlay;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Caller-side callbacks. onPrepared runs on whichever thread reports the renderer as prepared.
     */
    public interface Listener {
        void onPrepared();

        void onProgressChanged(VideoEditTask next, int progress);

        void onProcessingFinished(Uri file);

        void onCompleted();
    }
}
