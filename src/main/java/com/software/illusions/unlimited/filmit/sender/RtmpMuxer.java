/*
 * Streams encoded packets to an RTMP server through LibRtmpMuxer and adapts the video bitrate to
 * how quickly writes complete. init schedules a MuxerTask that creates the native wrapper, opens
 * the stream and starts sending. Each successful write clears consecutiveFailures, while each
 * failure raises it and calls reconnect. On every video keyframe, the send time and bytes gathered
 * since the last keyframe score the link. The bitrate is then cut or raised within the configured
 * limits, and bitrate and quality changes are posted to the main thread as MessageTasks.
 */
package com.software.illusions.unlimited.filmit.sender;

import android.os.Bundle;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.SystemMessage;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import java.util.concurrent.TimeUnit;

import lombok.Setter;

import unnamed.HudHideRunnable;

public class RtmpMuxer extends MediaMuxer {

    public static final int DEFAULT_TYPE = 0;
    public static final long RECONNECT_DELAY_MS = TimeUnit.SECONDS.toMillis(1);
    public static final long SLOW_SENDING_WARNING_DURATION_S = TimeUnit.MINUTES.toSeconds(1);
    public static final long SLOW_SENDING_ERROR_DURATION_S = TimeUnit.MINUTES.toSeconds(3);
    public static final long SENDING_VIDEO_COMPLETION_DURATION_S = 6;

    /**
     * -1 means no keyframe has been scored yet, so the first score is taken as it is.
     */
    public long smoothedKeyframeScore = -1;
    /**
     * Write time and bytes since the last scored keyframe, reset after each scoring; bytesSent
     * also counts audio bytes.
     */
    public long sendTimeNanos;
    public long bytesSent;

    public StreamQuality streamQuality;

    public int consecutiveFailures;

    public int bitrate;

    public LibRtmpMuxer libMuxer;

    @Setter
    public Runnable onConnectedTask;

    public RtmpMuxer(final CaptureConfig captureConfig, final Listener listener) {
        super(captureConfig, listener);

        bitrate = captureConfig.getVideo().getBitrate().getInitialBitrate();
    }

    public final void openStream() {
        final CaptureConfig.Resolution resolution = captureConfig.getVideo().getResolution();
        // The URL is the server URL, a slash and the stream name; the return code is only logged,
        // so callers must check isConnected themselves.
        final int code = libMuxer.open(captureConfig.getChannel().getRtmpServerUrl() + "/" + captureConfig.getChannel().getRtmpStreamName(), resolution.getWidth(), resolution.getHeight());
        DebugUtils.log(this, code + ":" + libMuxer.isConnected());
    }

    public final void sendBitrateUpdate(final int newBitrate) {
        // With adaptive bitrate off nothing is posted, though the bitrate field still changes.
        if (!captureConfig.getVideo().isAdaptiveBitrate()) {
            return;
        }

        final Bundle bundle = SystemMessage.create(1);
        bundle.putInt("bitrate", newBitrate);
        mainThreadHandler.post(new MessageTask(this, bundle, MessageTask.MUXER_CHANGED_BITRATE));
    }

    // After repeated write failures: reopens the stream and resends the codec info packets
    public final void reconnect() {
        // The first five failures in a row only return; the sixth reconnects.
        if (consecutiveFailures < 6) return;
        consecutiveFailures = 0;

        streamQuality = StreamQuality.UNKNOWN;
        final Bundle bundle = SystemMessage.create(2);
        bundle.putSerializable("streamQuality", streamQuality);
        mainThreadHandler.post(new MessageTask(this, bundle, MessageTask.MUXER_CHANGED_STREAM_QUALITY));

        // Codec info is resent with its own timestamps. If that write fails, the failure count
        // goes to one and reconnect returns at once, so it does not recurse.
        try {
            executeTask(new HudHideRunnable(this, 12));

            openStream();

            if (libMuxer != null) {
                if (libMuxer.isConnected()) {
                    handleAudioPacket(audioCodecInfoPacket, audioCodecInfoPacket.getTimestamp());
                    handleVideoPacket(videoCodecInfoPacket, videoCodecInfoPacket.getTimestamp());
                }
            }
        } catch (final Throwable t) {
            // Any Throwable, such as one from missing codec info, is printed so that the delay and
            // onPacketsReady still run.
            t.printStackTrace();
        }

        try {
            // Blocks the calling thread for one second before sending resumes.
            Thread.sleep(RECONNECT_DELAY_MS);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        // Cleared again because the resend attempts above may have counted failures.
        consecutiveFailures = 0;

        onPacketsReady();
    }

    @Override
    public boolean handleAudioPacket(final AudioPacket audioPacket, final long presentationTimeUs) {

        final byte[] packetData = audioPacket.consume();

        final long bytesWritten = libMuxer.writeAudio(packetData, 0, packetData.length, presentationTimeUs);

        if (bytesWritten > 0) {
            bytesSent += packetData.length;
            consecutiveFailures = 0;
            return true;
        } else {
            consecutiveFailures++;
            reconnect();
            return false;
        }
    }

    @Override
    public boolean handleVideoPacket(final VideoPacket videoPacket, final long presentationTimeUs) {

        final byte[] packetData = videoPacket.consume();

        final long beforeWriteNanos = System.nanoTime();
        final long bytesWritten = libMuxer.writeVideo(packetData, 0, packetData.length, presentationTimeUs);

        if (bytesWritten <= 0) {
            consecutiveFailures++;
            reconnect();
            return false;
        }

        sendTimeNanos += System.nanoTime() - beforeWriteNanos;
        bytesSent += packetData.length;
        if (videoPacket.isKeyframe()) {
            // A keyframe with bitrate 0 returns early without resetting the counters, so its time
            // and bytes carry into the next scoring.
            if (videoPacket.getBitrate() == 0) {
                return true;
            }

            // Moving average of the time spent writing relative to the keyframe interval.

            final int keyFrameInterval = captureConfig.getVideo().getKeyFrameInterval();
            // Take a 2 s interval and 500000 bytes: streamBitrate is 2000000 bps, which is 80% of
            // a 2500000 target. With 2.5 s of send time, sendTimePercent is 125 and the score is
            // -25.
            final long streamBitrate = bytesSent * 8 / keyFrameInterval;
            final int streamBitratePercent = (int) ((float) streamBitrate / bitrate * 100);
            final int sendTimePercent = (int) ((float) TimeUnit.NANOSECONDS.toMillis(sendTimeNanos) / TimeUnit.SECONDS.toMillis(keyFrameInterval) * 100);
            final int keyframeScore = 100 - sendTimePercent;

            if (smoothedKeyframeScore == -1) {
                smoothedKeyframeScore = keyframeScore;
            } else {
                // The new score gets a weight of 62.5%: a new score of -25 and an old one of 10
                // give -15.625 + 3.75 = -11.875, which truncates to -11.
                smoothedKeyframeScore = (long) (keyframeScore * 0.625f + smoothedKeyframeScore * 0.375f);
            }

            final CaptureConfig.Bitrate bitrateLimits = captureConfig.getVideo().getBitrate();

            if (smoothedKeyframeScore < 0) {
                // Reduce bitrate
                bitrate *= 1.0f - Math.abs(smoothedKeyframeScore / 100.0f);

                if (bitrate < bitrateLimits.getMin()) {
                    bitrate = bitrateLimits.getMin();
                }
                sendBitrateUpdate(bitrate);

            } else {
                // Increase bitrate
                final long fullQueueDuration = mediaQueue.getKeyFramesCount() * captureConfig.getVideo().getKeyFrameInterval();
                // The bitrate rises only when the queued keyframes span under 6 s and the link
                // carries at least 90% of the target; a score of 20 multiplies the bitrate by 1.2,
                // clamped to the maximum.
                if ((fullQueueDuration < SENDING_VIDEO_COMPLETION_DURATION_S) && streamBitratePercent >= 90) {
                    bitrate *= smoothedKeyframeScore / 100.0f + 1;

                    if (bitrate > bitrateLimits.getMax()) {
                        bitrate = bitrateLimits.getMax();
                    }
                    sendBitrateUpdate(bitrate);
                }
            }

            StreamQuality newQuality;
            // HIGH covers the upper half of the limits, LOW only the exact minimum, and NORMAL the
            // rest. Since streamQuality starts null, the first scored keyframe always posts a
            // change.
            if (bitrate >= bitrateLimits.getMax() / 2 && bitrate <= bitrateLimits.getMax()) {
                newQuality = StreamQuality.HIGH;
            } else if (bitrate == bitrateLimits.getMin()) {
                newQuality = StreamQuality.LOW;
            } else {
                newQuality = StreamQuality.NORMAL;
            }

            if (!newQuality.equals(streamQuality)) {
                streamQuality = newQuality;
                final Bundle bundle = SystemMessage.create(2);
                bundle.putSerializable("streamQuality", newQuality);
                mainThreadHandler.post(new MessageTask(this, bundle, MessageTask.MUXER_CHANGED_STREAM_QUALITY));
            }

            sendTimeNanos = 0;
            bytesSent = 0;
        }
        consecutiveFailures = 0;
        return true;
    }

    @Override
    public void init() {
        // No connection is made here; the task is handed to executeTask, which does the
        // connecting.
        executeTask(new MuxerTask(this, MuxerTask.MUXER_TASK_RTMP_INITIALIZATION));
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public long adjustTimestamp(long timestampUs) {
        // Converts microseconds to milliseconds, so 1500000 becomes 1500.
        return TimeUnit.MICROSECONDS.toMillis(timestampUs);
    }

    @Override
    public void release() {
        // Passed to executeTask before the parent release runs.
        executeTask(new HudHideRunnable(this, 12));

        super.release();
    }
}
