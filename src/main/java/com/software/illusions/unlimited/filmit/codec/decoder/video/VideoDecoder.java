/*
 * Video decoder that renders onto a Surface and takes its input from a shared packet queue. Its
 * input format is either a track format handed in through setMediaFormat or, when none is set, one
 * built from the capture config with the codec-info packet as CSD-0. Output is not turned into
 * packets, because onPacketProcessed returns null. Callers queue a packet and then call feed, and
 * release can keep the surface when another owner holds it.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.decoder.Decoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;

import java.nio.ByteBuffer;

public class VideoDecoder extends Decoder {

    public final VideoCodecInfoPacket codecInfo;
    public final CaptureConfig.Video videoConfig;
    public MediaFormat format;

    public VideoDecoder(Surface surface, PacketQueue rawPacketsQueue, VideoCodecInfoPacket codecInfo, CaptureConfig.Video videoConfig, Codec.Listener listener) {
        super(surface, rawPacketsQueue, listener);
        this.codecInfo = codecInfo;
        this.videoConfig = videoConfig;
    }

    /**
     * When false, release() leaves the output surface alone (its owner releases it).
     */
    public boolean releaseSurface = true;

    public void setReleaseSurface(boolean releaseSurface) {
        this.releaseSurface = releaseSurface;
    }

    @Override
    public void release() {
        if (!releaseSurface) {
            surface = null;
        }
        super.release();
    }

    public void setMediaFormat(MediaFormat format) {
        this.format = format;
    }

    @Override
    public String getCodecType() {
        // The format handed in decides the mime type, and with none set, H.264 (AVC) is assumed.
        if (format != null) {
            return format.getString(MediaFormat.KEY_MIME);
        } else {
            return MediaFormat.MIMETYPE_VIDEO_AVC;
        }
    }

    @Override
    public MediaFormat getMediaFormat() {

        if (format != null) {
            // For a format handed in, the max input size becomes width times height, e.g.
            // 1920x1080 gives 2,073,600 bytes. If either key is missing, the exception is logged
            // and 0 is written.
            int bufferSize = 0;
            try {
                bufferSize = format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            return format;
        }

        // This branch dereferences videoConfig and codecInfo, so both must be non-null whenever no
        // format has been set.
        CaptureConfig.Resolution resolution = videoConfig.getResolution();
        MediaFormat videoFormat = MediaFormat.createVideoFormat(getCodecType(), resolution.getWidth(), resolution.getHeight());

        videoFormat.setByteBuffer(Codec.CSD_0, codecInfo.getData());

        videoFormat.setInteger(MediaFormat.KEY_HEIGHT, resolution.getHeight());
        videoFormat.setInteger(MediaFormat.KEY_WIDTH, resolution.getWidth());
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getResolution().getMaxFps());


        int bufferSize = 0;

        videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);

        return videoFormat;
    }

    @Override
    public DataBuffer onPacketProcessed(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        return null;
    }

    public void feed() {
        // Input is copied only when the codec has a free input buffer and a packet is waiting.
        // Otherwise nothing happens and the packet stays queued for a later feed.
        if (!availableBufferIdList.isEmpty() && !rawPacketsQueue.isEmpty()) {
            fillInputData();
        }
    }

}
