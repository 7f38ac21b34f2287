/*
 * Sends encoded audio and video packets over a socket instead of writing a local container. init
 * wraps the socket streams and must run before any packet is handled. Each packet then goes out as
 * one flushed frame of type, timestamp, length and bytes, and release closes both streams before
 * the parent release.
 */
package com.software.illusions.unlimited.filmit.sender;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class RemoteCameraMuxer extends ReplayMuxer {

    /**
     * One minute, expressed in milliseconds.
     */
    public static final int SOCKET_TIMEOUT_MS = 1000 * 60;

    public final Socket socket;

    public DataOutputStream outputStream;
    public DataInputStream inputStream;

    public RemoteCameraMuxer(final CaptureConfig captureConfig, final Socket socket, final Listener listener) {
        super(captureConfig, listener);

        this.socket = socket;
    }

    @Override
    public boolean handleAudioPacket(final AudioPacket audioPacket, final long presentationTimeUs) {
        try {
            final boolean isMediaInfoPacket = audioPacket instanceof AudioCodecInfoPacket;

            // Packet type: 1 = audio codec info, 2 = audio data
            outputStream.writeInt(isMediaInfoPacket ? 1 : 2);
            // An audio frame is int type, long timestamp, int length, then the bytes, so a
            // 100-byte packet takes 4+8+4+100 = 116 bytes.
            outputStream.writeLong(presentationTimeUs);

            final byte[] packetData = audioPacket.consume();

            outputStream.writeInt(packetData.length);
            outputStream.write(packetData);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True is returned even after a failed write, so the caller treats the packet as handled
        // and the stream carries on.
        return true;
    }

    @Override
    public boolean handleVideoPacket(final VideoPacket videoPacket, final long presentationTimeUs) {
        try {
            final boolean isMediaInfoPacket = videoPacket instanceof VideoCodecInfoPacket;

            // Packet type: 4 = video codec info, 3 = video data
            outputStream.writeInt(isMediaInfoPacket ? 4 : 3);
            outputStream.writeLong(presentationTimeUs);
            // Video frames carry an extra one-byte keyframe flag after the timestamp, so a
            // 1000-byte keyframe is 4+8+1+4+1000 = 1017 bytes.
            outputStream.writeBoolean(videoPacket.isKeyframe());

            final byte[] packetData = videoPacket.consume();
            outputStream.writeInt(packetData.length);
            outputStream.write(packetData);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * No tracks are added because nothing is written to a local file; video codec info reaches the
     * peer as a type 4 frame through processPacket.
     */
    @Override
    public void addTracks(final AudioCodecInfoPacket audioCodecInfoPacket, final VideoCodecInfoPacket videoCodecInfoPacket) {
    }

    @Override
    public void init() throws IOException {
        outputStream = new DataOutputStream(socket.getOutputStream());
        inputStream = new DataInputStream(socket.getInputStream());
    }

    @Override
    public void release() {
        try {
            // If either close throws, the rest of this try is skipped, but super.release still
            // runs.
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.release();
    }
}
