/*
 * Writes the stream into an MP4 container through Android's MediaMuxer, either to a file named
 * from the channel title and a date stamp or to a caller-supplied extra output URI. init creates
 * the file and container. The first pair of codec info packets adds audio, video and optional gyro
 * and accelerometer tracks, then starts the container, and each media packet has its bytes counted
 * before it is written. When a video keyframe would push the file past maxFileSize, restartFile
 * closes and reports the current file, opens the next numbered one, re-adds tracks from the saved
 * codec info, and clears the queue. release finishes the file and reports it to the listener.
 */
package com.software.illusions.unlimited.filmit.sender;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.GyroFrame;
import com.software.illusions.unlimited.filmit.model.SystemMessage;
import com.software.illusions.unlimited.filmit.model.destination.CaptureDestination;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.CameraLog;
import unnamed.MediaHelpers;
import unnamed.SystemMessageNotifier;

public class MpegMuxer extends MediaMuxer {
    /**
     * Durations in seconds for slow card writing: a 20 s warning and a one-minute error.
     */
    public static final long SLOW_SD_CARD_WRITING_WARNING_DURATION_S = 20;
    public static final long SLOW_SD_CARD_WRITING_ERROR_DURATION_S = TimeUnit.MINUTES.toSeconds(1);
    public Uri videoUri;
    /**
     * Android container writer; it stays null when init finds no output URI, in which case
     * addTracks with codec info does nothing.
     */
    protected android.media.MediaMuxer mediaMuxer;
    /**
     * Track indices stay -1 until addTracks runs; gyro and accel stay -1 unless gyro metadata is
     * enabled, and then handleMetadata does nothing.
     */
    public int audioTrackIndex = -1;
    protected int videoTrackIndex = -1;
    public int gyroTrackIndex = -1;
    public int accelTrackIndex = -1;
    /**
     * Bytes written to the current file, reset on split and on release, and compared against
     * maxFileSize.
     */
    public long bytesWritten = 0;
    /**
     * Static size limit in bytes shared by all instances; the constructor raises it to 9.5 GiB on
     * API 30 and higher.
     */
    public static long maxFileSize = 4080218880L;
    public long lastSpaceCheckTime = 0;
    /**
     * Static, so each new instance overwrites it; createFile uses the copy kept per instance.
     */
    public static String fileNamePrefix = "";
    private String ownFileNamePrefix = "";
    public String dateStamp;
    /**
     * 0 means no split yet. restartFile sets it to 1 when renaming the first file, and createFile
     * increments it before naming each later file, giving suffixes _2, _3 and so on.
     */
    public int fileIndex = 0;
    /**
     * Descriptor opened through the content resolver for URI-based outputs; closeParcelFd closes
     * and clears it.
     */
    public ParcelFileDescriptor parcelFd;
    public boolean backup = false;
    /**
     * The prefix gets a trailing underscore unless it is empty or already contains VID_. Example:
     * the title Match gives Match_, so files are named Match_ followed by the date stamp.
     */
    public MpegMuxer(CaptureConfig captureConfig, Listener listener) {
        super(captureConfig, listener);
        fileNamePrefix = captureConfig.getChannel().getTitle();
        if ((!TextUtils.isEmpty(fileNamePrefix)) && (!fileNamePrefix.contains("VID_"))) {
            fileNamePrefix += "_";
        }
        ownFileNamePrefix = fileNamePrefix;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            maxFileSize = (long) (9.5 * 1024 * 1024 * 1024);
        }
    }

    /**
     * Backup instances replace the prefix with the localized backup word, an underscore, the title
     * and another underscore.
     */
    public MpegMuxer(CaptureConfig captureConfig, boolean backup, Listener listener) {
        this(captureConfig, listener);
        this.backup = backup;
        if (backup) {
            fileNamePrefix = ResourcesUtils.getString(R.string.backup) + "_" + captureConfig.getChannel().getTitle() + "_";
            ownFileNamePrefix = fileNamePrefix;
        }
    }

    @Override
    public void init() throws IOException {
        createFile();

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (captureConfig.getExtraOutput() != null)) {
            parcelFd = FilmItApp.getInstance().getContentResolver().openFileDescriptor(captureConfig.getExtraOutput(), "w");
            mediaMuxer = MediaHelpers.createMuxer(parcelFd.getFileDescriptor());
            return;
        } else if (videoUri == null) {
            return;
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (FileUtils.isSdCard()))) {
            parcelFd = FilmItApp.getInstance().getContentResolver().openFileDescriptor(videoUri, "w");
            mediaMuxer = MediaHelpers.createMuxer(parcelFd.getFileDescriptor());
        } else {
            String path = videoUri.getPath();
            mediaMuxer = new android.media.MediaMuxer(path, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        onPacketsReady();
    }

    public void splitFile() {
        restartFile();
    }

    public void createFile() {
        // Extra output skips file naming entirely.
        if (captureConfig.getExtraOutput() != null) return;
        // The stamp is kept per instance, so every split file shares the start time of the
        // recording.
        if (TextUtils.isEmpty(dateStamp)) {
            dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        }

        String outputFileName = ownFileNamePrefix + dateStamp;
        // Example: after the first split fileIndex is 1, so this yields index 2 and the name
        // prefix plus stamp plus _2.
        if (fileIndex > 0) {
            fileIndex++;
            outputFileName = new StringBuilder(outputFileName).append("_").append(fileIndex).toString();
        }
        videoUri = FileUtils.getVideoFileUri(outputFileName);
        if (videoUri == null) {
            FirebaseCrashlytics.getInstance().log("videoFileUri not created");
            // Reported to the listener on the calling thread; videoUri stays null, so init creates
            // no container.
            listener.onMediaMuxerError(this, new Exception("Can't create directory to create file"));
            return;
        }
        FirebaseCrashlytics.getInstance().log("videoFileUri created");
    }

    @Override
    public void onMediaInfoPacketsReceived(AudioCodecInfoPacket audioCodecInfo, VideoCodecInfoPacket videoCodecInfo) {
        // Tracks are added only once here; after a split, restartFile calls addTracks itself.
        if ((audioTrackIndex == -1) || (videoTrackIndex == -1)) {
            addTracks(audioCodecInfo, videoCodecInfo);
        }
    }

    /**
     * All tracks must be added before start: audio first, then video, then gyro and accel tracks
     * with custom MIME types when gyro metadata is enabled.
     */
    public void addTracks(AudioCodecInfoPacket audioCodecInfo, VideoCodecInfoPacket videoCodecInfo) {
        if (mediaMuxer == null) return;
        audioTrackIndex = mediaMuxer.addTrack(audioCodecInfo.getMediaFormat());
        videoTrackIndex = mediaMuxer.addTrack(videoCodecInfo.getMediaFormat());
        if (captureConfig.getVideo().isGyroMetadata()) {
            MediaFormat gyroFormat = new MediaFormat();
            gyroFormat.setString(MediaFormat.KEY_MIME, "application/gyro");
            gyroTrackIndex = mediaMuxer.addTrack(gyroFormat);
            MediaFormat accelFormat = new MediaFormat();
            accelFormat.setString(MediaFormat.KEY_MIME, "application/accel");
            accelTrackIndex = mediaMuxer.addTrack(accelFormat);
        }
        mediaMuxer.start();
    }

    /**
     * Variant for callers that hold formats directly. A null format leaves that track index unset,
     * and marking the metadata as sent lets processPacket go straight to media.
     */
    public void addTracks(MediaFormat audioFormat, MediaFormat videoFormat) {
        if (audioFormat != null) audioTrackIndex = mediaMuxer.addTrack(audioFormat);
        if (videoFormat != null) videoTrackIndex = mediaMuxer.addTrack(videoFormat);
        onMetadataSent();
        mediaMuxer.start();
    }

    @Override
    public boolean handleAudioPacket(AudioPacket audioPacket, long timestamp) {
        MediaCodec.BufferInfo bufferInfo = audioPacket.getBufferInfo();
        bufferInfo.presentationTimeUs = timestamp;
        trackWrittenBytes(audioPacket.getData().remaining(), false);
        mediaMuxer.writeSampleData(audioTrackIndex, audioPacket.getData(), bufferInfo);
        audioPacket.free();
        return true;
    }

    @Override
    public boolean handleVideoPacket(VideoPacket videoPacket, long timestamp) {
        MediaCodec.BufferInfo bufferInfo = videoPacket.getBufferInfo();
        bufferInfo.presentationTimeUs = timestamp;
        // Counting before the write matters: if this keyframe triggers a split, it becomes the
        // first sample of the new file.
        trackWrittenBytes(videoPacket.getData().remaining(), videoPacket.isKeyframe());
        mediaMuxer.writeSampleData(videoTrackIndex, videoPacket.getData(), bufferInfo);
        videoPacket.free();
        return true;
    }

    @Override
    public void handleMetadata(long position) {
        if ((gyroTrackIndex == -1) || (accelTrackIndex == -1)) return;
        DataBuffer gyroPacket = mediaQueue.pollGyroMetaDataPacket();
        if (gyroPacket != null) {
            long gyroPacketTimestamp = getMetadataTimestamp(gyroPacket.getTimestamp());
            if (gyroPacketTimestamp < 0) {
                gyroPacket.free();
                mediaQueue.gyroMetaDataPacketHandled();
                handleMetadata(position);
                return;
            }
            while (gyroPacketTimestamp <= position) {
                gyroPacket = mediaQueue.pollGyroMetaDataPacket();
                if (gyroPacket == null) break;
                gyroPacketTimestamp = getMetadataTimestamp(gyroPacket.getTimestamp());
                MediaCodec.BufferInfo gyroBufferInfo = new MediaCodec.BufferInfo();
                gyroBufferInfo.presentationTimeUs = gyroPacketTimestamp;
                gyroBufferInfo.offset = 0;
                gyroBufferInfo.flags = 0;
                gyroBufferInfo.size = gyroPacket.getData().limit();
                try {
                    int trackIndexToWrite =  (((GyroFrame)gyroPacket).getType() == 1)? accelTrackIndex : gyroTrackIndex;
                    mediaMuxer.writeSampleData(trackIndexToWrite, gyroPacket.getData(), gyroBufferInfo);
                } catch (Exception e) {
                    CameraLog.logException(e);
                }
                gyroPacket.free();
                mediaQueue.gyroMetaDataPacketHandled();
            }
        }
    }

    @Override
    public void release() {
        // The container is stopped, and the file reported, only when bytes were written to it.
        // Stop and release errors are printed rather than thrown, so closing the descriptor and
        // finalizing the file still run.
        boolean mediaFileFinished = false;
        try {
            if (bytesWritten > 0) {
                mediaFileFinished = true;
                mediaMuxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaMuxer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeParcelFd();

        // Extra output gets result type 5 with no URI; a file gets type 4 only if it was finished
        // and not saved to the hidden folder.
        if (captureConfig.getExtraOutput() != null) {
            sendResultMessage(null, 5);
        } else {
            boolean isSaveToHiddenMediaFolder =
                    FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder();
            FileUtils.closeVideoUri(videoUri, isSaveToHiddenMediaFolder);
            if (!isSaveToHiddenMediaFolder && mediaFileFinished) {
                sendResultMessage(videoUri, 4);
            }
        }

        // Counters and the URI are reset before the base release clears session state and the
        // executor.
        fileIndex = 0;
        bytesWritten = 0;
        videoUri = null;
        super.release();
    }

    private void closeParcelFd() {
        try {
            if (parcelFd != null) {
                parcelFd.close();
                parcelFd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with the default limit of 4080218880, bytesWritten at 4080000000 and a 300000-byte
     * keyframe, the file is split and bytesWritten becomes 300000. Non-keyframes may go past the
     * limit until the next keyframe arrives.
     */
    public final void trackWrittenBytes(int writtenBytesCount, boolean isKeyFrame) {
        if ((bytesWritten + writtenBytesCount > maxFileSize) && (isKeyFrame)) {
            restartFile();
        }
        bytesWritten += writtenBytesCount;
        if (System.currentTimeMillis() - lastSpaceCheckTime > CaptureDestination.MIN_FREE_SPACE_CHECK_TIMEOUT_MS) {
            // Periodically run the storage check in the background
            lastSpaceCheckTime = System.currentTimeMillis();
            // The background check runs at most once per MIN_FREE_SPACE_CHECK_TIMEOUT_MS.
            FilmItApp.runAsync(new MuxerTask(this, 2));
        }
    }

    /**
     * Stops the container only if frames were sent, then releases it. The first split renames the
     * current file with index 1 so later files continue the numbering.
     */
    public final void restartFile() {
        if ((audioFramesCount > 0) || (videoFramesCount > 0)) {
            audioFramesCount = 0;
            videoFramesCount = 0;
            mediaMuxer.stop();
        }
        mediaMuxer.release();
        closeParcelFd();
        if (fileIndex == 0) {
            fileIndex++;
            videoUri = FileUtils.renameFile(videoUri, fileIndex);
        }
        bytesWritten = 0;

        // With extra output there is no next file, so the muxer is not reopened.
        if (captureConfig.getExtraOutput() != null) {
            sendResultMessage(null, 5);
            return;
        } else {
            boolean isSaveToHiddenMediaFolder =
                    FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder();
            FileUtils.closeVideoUri(videoUri, isSaveToHiddenMediaFolder);
            if (!isSaveToHiddenMediaFolder) {
                // Type 3 reports a finished split part.
                sendResultMessage(videoUri, 3);
            }
        }

        // Re-running init creates the next file and container. Codec info packets are not sent
        // again, so the saved copies are used to add tracks. Packets still waiting in the queue
        // are then dropped by clear.
        try {
            init();
        } catch (Exception e) {
            listener.onMediaMuxerError(this, new Exception("Can't restart audio muxer to record data"));
            return;
        }
        if (videoUri == null) return;
        addTracks(audioCodecInfoPacket, videoCodecInfoPacket);
        mediaQueue.clear();
    }

    /**
     * Puts the URI, which may be null, into a system message of the given type and posts it to the
     * main thread.
     */
    public final void sendResultMessage(Uri videoFileUri, int resultType) {
        Bundle systemMessage = SystemMessage.create(resultType);
        systemMessage.putParcelable("videoUri", videoFileUri);
        Listener listener = this.listener;
        mainThreadHandler.post(new SystemMessageNotifier(listener, systemMessage, 1));
    }

    public Uri getVideoFileUri() {
        return videoUri;
    }
}
