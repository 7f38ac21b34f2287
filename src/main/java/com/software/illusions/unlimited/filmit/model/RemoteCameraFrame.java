package com.software.illusions.unlimited.filmit.model;

import android.media.MediaCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One packet of the remote camera stream as RemoteCameraMuxer writes it: an int type
 * (RemoteCameraProtocol), a long pts, for video a keyframe flag, then an int length and the bytes.
 */
public final class RemoteCameraFrame {
    public final int type;
    public final long pts;
    public final boolean video;
    public final boolean keyframe;
    public final ByteBuffer buffer;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    private RemoteCameraFrame(DataInputStream in, int type) throws IOException {
        this.type = type;
        pts = in.readLong();
        video = type == RemoteCameraProtocol.VIDEO_PACKET || type == RemoteCameraProtocol.VIDEO_CODEC_INFO_PACKET;
        keyframe = video && in.readBoolean();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        boolean codecInfo = type == RemoteCameraProtocol.VIDEO_CODEC_INFO_PACKET || type == RemoteCameraProtocol.AUDIO_CODEC_INFO_PACKET;
        info.set(0, data.length, pts, codecInfo ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                : (keyframe ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0));
        buffer = ByteBuffer.wrap(data);
    }

    /**
     * Reads the next packet; null when the stream end packet comes.
     */
    public static RemoteCameraFrame read(DataInputStream in) throws IOException {
        int type = in.readInt();
        return type == RemoteCameraProtocol.STREAM_END_PACKET ? null : new RemoteCameraFrame(in, type);
    }
}
