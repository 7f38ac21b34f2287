/*
 * Extends the byte-counting packet queue for video, tracking how many keyframes are currently
 * queued and a one-second time window. Every buffer must be a VideoPacket, because add casts
 * without checking.
 */
package com.software.illusions.unlimited.filmit.model.queue;

import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import lombok.Getter;

public class VideoPacketQueue extends PacketQueue {

    public static final long windowMillis = TimeUnit.SECONDS.toMillis(1);
    public long windowStartMillis = 0;
    @Getter
    public volatile int keyFrames = 0;

    private static final AtomicIntegerFieldUpdater<VideoPacketQueue> KEY_FRAMES =
            AtomicIntegerFieldUpdater.newUpdater(VideoPacketQueue.class, "keyFrames");

    @Override
    public boolean add(DataBuffer buffer) {
        VideoPacket videoFrame = (VideoPacket) buffer;
        // Zero means no window has started yet; the first add starts it at the current time.
        if (windowStartMillis == 0) {
            windowStartMillis = System.currentTimeMillis();
        }

        // Restarts the window once at least 1000 ms have passed. For example, a window started at
        // t=5000 and an add at t=6200 moves the start to 6200.
        if ((System.currentTimeMillis() - windowStartMillis) >= windowMillis) {
            windowStartMillis = System.currentTimeMillis();
        }

        // Counted before the element is queued. Poll decrements the count, so the value equals the
        // keyframes still waiting.
        if (videoFrame.isKeyframe()) {
            KEY_FRAMES.incrementAndGet(this);
        }
        return super.add(buffer);
    }

    @Override
    public DataBuffer poll() {
        DataBuffer buffer = super.poll();
        VideoPacket videoPacket = (VideoPacket) buffer;
        if (videoPacket != null) {
            if (videoPacket.isKeyframe()) {
                KEY_FRAMES.decrementAndGet(this);
            }
        }
        return buffer;
    }
}
