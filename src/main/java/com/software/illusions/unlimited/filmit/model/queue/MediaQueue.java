/*
 * Buffers encoded audio, video and gyro packets in separate queues and tells a listener when
 * packets can be consumed: video plus audio, or video alone when onlyVideo is set. Each add
 * updates the ready flag. A consumer polls a packet, which stays held in a field until
 * packetHandled releases it and rechecks readiness. packetNotHandled drops readiness instead, so
 * the next poll returns the same packet.
 */
package com.software.illusions.unlimited.filmit.model.queue;

import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.GyroFrame;

import lombok.Getter;
import lombok.Setter;

public class MediaQueue {

    /**
     * Set once a usable set of packets is queued; while it is true, further adds do not notify the
     * listener again.
     */
    @Getter
    public boolean ready = false;
    // When set, audio packets are not required for the queue to become ready
    @Setter
    public boolean onlyVideo;

    @Getter
    public final AudioPacketQueue encodedAudioQueue = new AudioPacketQueue();
    @Getter
    public final VideoPacketQueue encodedVideoQueue = new VideoPacketQueue();
    @Getter
    public final AudioPacketQueue gyroMetadataQueue = new AudioPacketQueue();

    public DataBuffer videoPacket;
    public DataBuffer audioPacket;
    public DataBuffer gyroMetaDataPacket;
    @Setter
    public Listener listener;

    /**
     * An audio add makes the queue ready only if a video packet is already queued. The listener
     * must be set first, since it is called without a null check.
     */
    public void addAudioPacket(DataBuffer packet) {
        encodedAudioQueue.add(packet);
        if (!ready) {
            ready = !encodedVideoQueue.isEmpty();
            if (ready) {
                listener.onPacketsReady();
            }
        }
    }

    public void addGyroPacket(GyroFrame gyroFrame) {
        gyroMetadataQueue.add(gyroFrame);
    }

    public void addVideoPacket(DataBuffer packet) {
        encodedVideoQueue.add(packet);
        if (!ready) {
            // Equivalent to: audio is queued, or onlyVideo is set.
            ready = !(encodedAudioQueue.isEmpty() && !onlyVideo);
            if (ready) {
                listener.onPacketsReady();
            }
        }
    }

    public void clear() {
        encodedAudioQueue.clear();
        encodedVideoQueue.clear();
        gyroMetadataQueue.clear();
        videoPacket = null;
        audioPacket = null;
    }

    public int getKeyFramesCount() {
        return encodedVideoQueue.getKeyFrames();
    }

    /**
     * Gyro buffers are not counted in this total.
     */
    public long getSizeBytes() {
        return encodedVideoQueue.getSizeBytes() + encodedAudioQueue.getSizeBytes();
    }

    public void gyroMetaDataPacketHandled() {
        gyroMetaDataPacket = null;
    }

    public boolean isEmpty() {
        return onlyVideo ? encodedVideoQueue.isEmpty() : (encodedVideoQueue.isEmpty() || encodedAudioQueue.isEmpty());
    }

    /**
     * Releases the held packet so the next poll takes a fresh one, then recomputes readiness from
     * scratch and notifies again if packets remain.
     */
    public void packetHandled(boolean audio) {
        if (audio) {
            audioPacket = null;
        } else {
            videoPacket = null;
        }
        ready = !encodedVideoQueue.isEmpty() && (!encodedAudioQueue.isEmpty() || onlyVideo);

        if (ready) {
            listener.onPacketsReady();
        }
    }

    public void packetNotHandled() {
        ready = false;
    }

    /**
     * Returns the held packet while it is still unhandled, so a retry after packetNotHandled gets
     * the same buffer; returns null when nothing is held and the queue is empty.
     */
    public DataBuffer pollAudioPacket() {
        return audioPacket == null ? (audioPacket = encodedAudioQueue.poll()) : audioPacket;
    }

    public DataBuffer pollGyroMetaDataPacket() {
        return gyroMetaDataPacket == null ? (gyroMetaDataPacket = gyroMetadataQueue.poll()) : gyroMetaDataPacket;
    }

    public DataBuffer pollVideoPacket() {
        return videoPacket == null ? (videoPacket = encodedVideoQueue.poll()) : videoPacket;
    }

    public interface Listener {
        void onPacketsReady();
    }
}
