package com.software.illusions.unlimited.filmit.codec.decoder.video;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.ImageView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.decoder.audio.AudioDecoder;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.model.queue.AudioPacketQueue;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;
import com.software.illusions.unlimited.filmit.render.Drawable2d;
import com.software.illusions.unlimited.filmit.render.EglCore;
import com.software.illusions.unlimited.filmit.render.ScaledDrawable2d;
import com.software.illusions.unlimited.filmit.render.Sprite2d;
import com.software.illusions.unlimited.filmit.render.WindowSurface;
import com.software.illusions.unlimited.filmit.render.program.ProgramExternalTexture;
import com.software.illusions.unlimited.filmit.sender.MpegMuxer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

/*
 * Decodes the video and audio of each edit task, rewrites the time stamps and
 * feeds the packets to the encoders, trimming or splitting them as the task's
 * bookmark says.
 */
public class VideoTrimDecoder implements SurfaceTexture.OnFrameAvailableListener, Runnable {

    public interface Listener{
        void onProcessingFinished(Uri uri);
    }

    /*
     * Compressed audio packets read from the file, input of the audio decoder
     */
    public final AudioPacketQueue pendingAudioQueue = new AudioPacketQueue();

    public final AudioPacketQueue decodedAudioQueue = new AudioPacketQueue();

    public final Thread processingThread;
    public final Handler mainHandler;
    public final List tasks;

    public VideoDecoder videoDecoder;
    public VideoEncoder videoEncoder;
    public AudioDecoder audioDecoder;
    public AudioEncoder audioEncoder;

    public MediaQueue mediaQueue;
    public MpegMuxer muxer;

    public CaptureConfig captureConfig;

    public MediaExtractor videoExtractor;
    public MediaExtractor audioExtractor;

    public boolean frameAvailable;

    public final Object frameLock = new Object();
    public final Object pacingLock = new Object();

    public final ScaledDrawable2d drawable = new ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE);
    public final Sprite2d sprite = new Sprite2d(drawable);
    public final float[] mvpMatrix = new float[16];
    public final RectF unitRect = new RectF(0, 0, 1, 1);

    public EglCore eglCore;
    public WindowSurface windowSurface;
    public ProgramExternalTexture program;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public float[] texMatrix;

    public long videoPtsUs = 0L;
    public long audioPtsUs = 0L;

    public HandlerThread drawingThread;
    public Handler drawingHandler;

    public CaptureConfig.Resolution resolution;

    public boolean hasAudio = true;

    public int frameIndex;

    /*
     * Source time of the last read sample, -1 before the first one
     */
    public long audioLastUs = -1;
    public long videoLastUs = -1;

    /*
     * Start of trim, relative to the first read video sample
     */
    public long trimStartUs;

    /*
     * End of trim time stamp
     */
    public long trimEndUs;

    public VideoEditTask currentTask;

    /**
     * Renderer setup runs on its own drawing thread; processing starts from there once setup is
     * done.
     */
    public void start(Context context, Listener listener){
        this.listener = listener;
        drawingThread = new HandlerThread(getClass().getSimpleName().concat(":Drawing"));
        drawingThread.setPriority(Thread.NORM_PRIORITY - 1);
        drawingThread.start();
        drawingHandler = new Handler(drawingThread.getLooper());
        drawingHandler.post(() -> setupRenderer());
    }

    public void stop(){
        // The interrupt ends the read loop of the current task the next time the loop checks it.
        processingThread.interrupt();
    }

    public Listener listener;

    public VideoTrimDecoder(List<VideoEditTask> tasks, MediaMetadataRetriever metadataRetriever, ImageView debugOutput, Surface videoSurface) {
        this.tasks = tasks;
        mainHandler = new Handler(Looper.getMainLooper());
        //create processing thread
        processingThread = new Thread(this);
        processingThread.setName(getClass().getSimpleName().concat(":Processing"));
        processingThread.setPriority(Thread.NORM_PRIORITY);
    }

    public static int extractIntMetadata(MediaMetadataRetriever metadata, int metaKeyIndex) {
        int result = -1;
        try {
            // Returns -1 when the key is missing or its value is not a number, since parseInt
            // throws on both.
            result = Integer.parseInt(metadata.extractMetadata(metaKeyIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void drawFrame(final long presentationTimeUs, final WindowSurface surface) {

        surface.equals(windowSurface);

        //set PTS of the frame
        surface.setPresentationTime(TimeUnit.MICROSECONDS.toNanos(presentationTimeUs));

        //draw on MediaCodec renderer
        sprite.draw(program, mvpMatrix, false, currentTask.mirrored);

        //post frame to encoder/recording renderer
        surface.swapBuffers();
    }

    /*
     * Waits while any queue still holds packets, then gives the encoders time
     * to finish their work
     */
    public final void drainPending(){
        while(!decodedAudioQueue.isEmpty() || !mediaQueue.getEncodedVideoQueue().isEmpty()
                || !pendingAudioQueue.isEmpty() || !muxer.getMediaQueue().isEmpty()){
            //wait 200 ms at a time
            waitWithTimeout(200L);
        }

        //this part waits for encoders to finish work...
        //lazy but reliable for now
        waitWithTimeout(1000L);
    }


    /*
     * Resets the per-segment timing; when advance is set, also moves the time
     * stamps past the last packet for the next task
     */
    public final void advanceSegment(boolean advance) {
        if(advance) {
            //TODO: check the alignment
            audioPtsUs+= captureConfig.getAudio().getOnePacketLength();
            // Each time stamp moves on by one packet or frame, because the next task's first
            // sample adds a gap of 0. At 30 fps the video step is 1,000,000 / 30 = 33,333 µs.
            // Without it, the first frame of a task would share the time stamp of the last frame
            // of the one before.
            videoPtsUs +=  TimeUnit.SECONDS.toMicros(1)
                        / FilmItApp.getSettings().getFps();
            videoEncoder.requestKeyframe();
            trimStartUs = trimEndUs = 0;
        }
        audioLastUs = videoLastUs = -1;
    }

    /*
     * Runs on the drawing thread: sets up the renderer, then starts processing
     */
    private void setupRenderer(){
        resolution = captureConfig.getVideo().getResolution();

        //clear drawable
        drawable.setScale(1,1);
        drawable.setSize(resolution.getWidth(), resolution.getHeight());

        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);

        program = new ProgramExternalTexture();
        program.create();

        int textureId = program.getExternalTextureName();

        surfaceTexture = new SurfaceTexture(textureId);

        surfaceTexture.setOnFrameAvailableListener(this);

        //output surface of the video decoder
        surface = new Surface(surfaceTexture);

        windowSurface = new WindowSurface(eglCore, surface, true);
        windowSurface.makeCurrent();

        // The processing thread starts only after the EGL setup, so the decoder surface exists
        // when run() builds the VideoDecoder.
        mainHandler.post(() -> processingThread.start());
    }

    /*
     * Runs on the drawing thread: releases the renderer
     */
    private void releaseRenderer(){
        windowSurface.release();
        surfaceTexture.release();
        eglCore.release();
        drawingThread.quitSafely();
    }


    /**
     * Wait for a rendered frame, up to 200 ms
     */
    public final void waitForFrame(){
        synchronized(frameLock) {
            try {
                // A frame that arrived before this wait still counts; the flag is cleared once
                // it has been seen.
                if(!frameAvailable) {
                    frameLock.wait(200);
                }
                if(!frameAvailable) {
                    // On a timeout without a frame the packet is still marked handled, so the
                    // queue is not left blocked.
                    mediaQueue.packetHandled(false);
                }
                frameAvailable = false;
            } catch (Exception e) {
                if(e instanceof InterruptedException) Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }

    public final void waitWithTimeout(long ms){
        synchronized(pacingLock) {
            try {
                pacingLock.wait(ms);
            } catch (Exception e) {
                if(e instanceof InterruptedException) Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }

    /*
     * Called when the video decoder has rendered a frame
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        try{
            surfaceTexture.updateTexImage();
        }catch(Exception e){
            e.printStackTrace();
        }

        if(texMatrix == null) {
            //one time setup on the first frame
            texMatrix = new float[16];
            this.surfaceTexture.getTransformMatrix(texMatrix);
            // Rotating 180 degrees about X and then translating by (0, -1, -1) maps a texture
            // coordinate (x, y) to (x, 1 - y), so (0, 0) samples (0, 1) and the image is flipped
            // vertically. It is applied after the SurfaceTexture transform and is computed only
            // once, from the first frame.
            Matrix.rotateM(texMatrix, 0, 180, 1f, 0f, 0f);
            Matrix.translateM(texMatrix, 0, 0, -1f, -1f);
            sprite.setTexMatrix(texMatrix);
        }

        //render new frame and pass it on to encoder
        try {

            final long presentationTimeStamp =
                    TimeUnit.NANOSECONDS.toMicros(surfaceTexture.getTimestamp());

            if(currentTask.bookmark.isTrim()) {

                //have to drop frames to make real trim here
                if (presentationTimeStamp >= trimStartUs
                        &&  presentationTimeStamp <= trimEndUs) {
                    drawFrame(presentationTimeStamp, windowSurface);
                }
            }else{
                drawFrame(presentationTimeStamp, windowSurface);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        //avoid blocking the frame renderer
        mediaQueue.packetHandled(false);

        synchronized(frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public void release(){

        //close encoders
        videoEncoder.stop();
        if(hasAudio){
            audioEncoder.stop();
        }
        //close muxer

        final Uri videoUri = muxer.getVideoFileUri();

        muxer.stop();

        // The renderer is released on the drawing thread, where its EGL context was made current.
        drawingHandler.post(() -> releaseRenderer());

        /*
         * Main thread should finish this process
         */
        mainHandler.post(() -> listener.onProcessingFinished(videoUri));

    }

    public static class VideoEditTask{
        public final boolean mirrored;
        public final Uri uri;
        public final Bookmark bookmark;
        public final RectF cropRect;
        public CaptureConfig config;

        public VideoEditTask(Uri uri, Bookmark bookmark, boolean mirrored, RectF cropRect){
            this.uri = uri;
            this.bookmark = bookmark;
            this.mirrored = mirrored;
            this.cropRect = cropRect;
        }
    }

    /* Consume the media packets and deliver it to respective encoders */
    @Override
    public void run() {

        for(Object oTask : tasks){

            currentTask = (VideoEditTask) oTask;

            /* Extracts video data file */
            audioExtractor = new MediaExtractor();
            videoExtractor = new MediaExtractor();

            videoDecoder = new VideoDecoder(surface, mediaQueue.getEncodedVideoQueue(), null,  null,
                    new LoggingListener());

            //prevent decoder from releasing the surface
            videoDecoder.setReleaseSurface(false);

            //set the task's file as data source
            try {
                audioExtractor.setDataSource(FilmItApp.getInstance(), currentTask.uri, null);
                videoExtractor.setDataSource(FilmItApp.getInstance(), currentTask.uri, null);
            } catch (Exception e) {
                e.printStackTrace();
                audioExtractor.release();
                videoExtractor.release();
                continue;
            }

            MediaFormat audioFormat = null;

            /* find the audio track */
            for(int i = 0; i < audioExtractor.getTrackCount(); i++) {
                MediaFormat trackFormat = audioExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is used.
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio/")){
                    audioFormat = trackFormat;
                    audioExtractor.selectTrack(i);
                    break;
                }
            }

            hasAudio = audioFormat != null;

            MediaFormat videoFormat = null;

            /* find the video track */
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                videoFormat = videoExtractor.getTrackFormat(i);
                String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("video/")) {

                    /* Assign detected media format */
                    videoDecoder.setMediaFormat(videoFormat);

                    /* Feed decoder from the file */
                    videoExtractor.selectTrack(i);
                    break;
                }
            }

            if(audioFormat != null) {
                CaptureConfig.Audio audioData = currentTask.config.getAudio();

                audioData.setSampleRate(audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                audioData.setBitrate(new CaptureConfig.Bitrate(audioFormat.getInteger(MediaFormat.KEY_BIT_RATE)));
                audioData.setChannels(audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            }


            if(hasAudio) {

                audioDecoder = new AudioDecoder(pendingAudioQueue, null, null,
                        new AudioDecoderCallback(this));
                audioDecoder.setMediaFormat(audioFormat);
                audioDecoder.start();

            }else{
                muxer.addTracks(audioFormat, videoFormat);
            }

            videoDecoder.start();

            Bookmark currentBookmark = currentTask.bookmark;

            final ByteBuffer videoBuffer = ByteBuffer.allocate(resolution.getWidth() * resolution.getHeight());
            final ByteBuffer audioBuffer = ByteBuffer.allocate(resolution.getWidth() * resolution.getHeight());

            if(currentBookmark.isTrim()){
                // Seeking to the previous sync frame lets decoding start on a key frame. Frames
                // between it and the bookmark start are decoded but dropped in onFrameAvailable.
                videoExtractor.seekTo(currentBookmark.getStartTimestamp(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                if(hasAudio){
                    audioExtractor.seekTo(currentBookmark.getStartTimestamp(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
            }

            //wait until the decoder has input buffers before starting processing

            while(true){
                // This polls every 200 ms until the decoder has input buffers.
                if(videoDecoder.getInputBuffersCount() > 0){
                    break;
                }
                waitWithTimeout(200L);
            }

            /* Pulls the packets from video file and queue them to decoder */
            while (!processingThread.isInterrupted()) {


                final long videoSampleTimeUs = videoExtractor.getSampleTime();

                // For a trim, reading stops at the first sample past the bookmark end.
                if(currentBookmark.isTrim() && videoSampleTimeUs > currentBookmark.getEndTimestamp()) {
                    break;
                }

                //read sample
                int sampleSize = videoExtractor.readSampleData(videoBuffer, 0);

                //break when nothing is read
                if(sampleSize <= 0){
                    break;
                }

                // readSampleData writes from offset 0. Rewind and limit mark exactly the sample's
                // bytes in the reused buffer.
                videoBuffer.rewind();
                videoBuffer.limit(sampleSize);

                //prepare buffer info
                final MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
                videoBufferInfo.presentationTimeUs = videoSampleTimeUs;
                videoBufferInfo.flags =  videoExtractor.getSampleFlags();
                videoBufferInfo.size = sampleSize;

                // A split happens only once, on the first sample after the bookmark start;
                // setSplitted keeps it from firing again.
                boolean advanceSegment = currentBookmark.isSplit() && !currentBookmark.isSplitted()
                        && videoSampleTimeUs > currentBookmark.getStartTimestamp();

                if(advanceSegment) {
                    currentBookmark.setSplitted(true);
                    // Queued packets are drained and the muxer is flushed before splitFile, so
                    // everything before the split point goes into the first file.
                    drainPending();
                    muxer.flush();
                    //TODO: rewrite flush method to use separate thread
                    muxer.splitFile();
                    // Only the last-sample times are reset here. The next sample then adds a gap
                    // of 0, and the time stamps carry on without a jump across the split.
                    advanceSegment(false);
                }

                if(videoLastUs == -1){
                    videoLastUs = videoSampleTimeUs;
                    if(currentBookmark.isTrim()){
                        // The seek lands on the sync frame before the bookmark, so the window is
                        // relative to that first read sample, plus the time stamp it gets. A
                        // bookmark of 10,000,000 to 15,000,000 µs, read from 8,000,000 µs, gives a
                        // window of 2,000,000 to 7,000,000 µs in the first task.
                        trimStartUs = videoPtsUs + currentBookmark.getStartTimestamp() - videoSampleTimeUs;
                        trimEndUs = videoPtsUs + currentBookmark.getEndTimestamp() - videoSampleTimeUs;
                    }
                }

                //feed video decoder input
                mediaQueue.addVideoPacket(new VideoPacket(videoBuffer,
                        videoBufferInfo, false, videoPtsUs += (videoSampleTimeUs - videoLastUs)));
                videoDecoder.feed();

                videoLastUs = videoSampleTimeUs;

                if(advanceSegment) {
                    // The key frame is requested once, just after the first packet after the split
                    // is queued.
                    videoEncoder.requestKeyframe();
                }

                //stop when there are no more samples
                if(!videoExtractor.advance()){
                    break;
                }

                // waitForFrame locks frameLock again, which Java allows. Its wait gives the lock
                // up, so onFrameAvailable can get it and notify.
                synchronized (frameLock){
                    waitForFrame();
                }

                if(hasAudio){
                    /* pull the audio up to the current video time and push it
                     * to the queue of the audio decoder
                     */

                    long audioSampleTimeUs = audioExtractor.getSampleTime();

                    //push until there will be enough samples
                    while(audioSampleTimeUs <= videoSampleTimeUs
                            && (currentBookmark.isFullLength() || currentBookmark.isSplit()
                            || audioSampleTimeUs <= currentBookmark.getEndTimestamp())
                    ){

                        //read sample
                        sampleSize = audioExtractor.readSampleData(audioBuffer, 0);

                        if(sampleSize <= 0){
                            //no audio left for now
                            break;
                        }

                        audioBuffer.rewind();
                        audioBuffer.limit(sampleSize);

                        //prepare buffer info
                        final MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
                        audioBufferInfo.presentationTimeUs = audioSampleTimeUs;
                        audioBufferInfo.flags =  audioExtractor.getSampleFlags();
                        audioBufferInfo.size = sampleSize;

                        if(audioLastUs == -1){
                            audioLastUs = audioSampleTimeUs;
                        }

                        AudioPacket packet = new AudioPacket(
                                audioBuffer, audioBufferInfo, audioPtsUs+=(audioSampleTimeUs - audioLastUs));

                        //decode and queue audio packets
                        pendingAudioQueue.add(packet);
                        audioDecoder.feed();

                        audioLastUs = audioSampleTimeUs;

                        if(!audioExtractor.advance()){
                            break;
                        }
                        // The loop condition checks the time of the sample about to be read.
                        audioSampleTimeUs = audioExtractor.getSampleTime();
                    }
                }
            }
            /*
             * Wait for encoders/muxer to finish work before stopping the decoders
             */
            drainPending();
            videoDecoder.stop();
            if(hasAudio){
                audioDecoder.stop();
            }

            videoExtractor.release();
            audioExtractor.release();

            // The queues are cleared so no packets carry over into the next task.
            mediaQueue.clear();
            pendingAudioQueue.clear();
            decodedAudioQueue.clear();

            //move time stamps on for the next task
            advanceSegment(true);

        }

        // This runs once, after all tasks have been processed.
        release();

    }
}
