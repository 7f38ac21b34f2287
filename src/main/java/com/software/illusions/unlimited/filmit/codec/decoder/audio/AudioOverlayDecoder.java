/*
 * Decodes the first audio track of the media at uri with MediaExtractor and collects decoded
 * output as fixed-size packets of bytesPerPacket bytes in its own AudioPacketQueue. Input is
 * pulled, not pushed: onInputBufferAvailable only stores the index, and each prepareNextPacket
 * moves one extracted sample into one idle buffer. CodecCallback hands decoded AudioPackets to the
 * AudioOverlayListener created in the constructor. Consumers poll getPacket and check hasPacket
 * and isEndOfStream. getMediaFormat must run before fillInputData because it creates the extractor
 * and selects the track.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.audio;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.decoder.Decoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.MediaPacket;
import com.software.illusions.unlimited.filmit.model.queue.AudioPacketQueue;

import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.AudioOverlayListener;

public class AudioOverlayDecoder extends Decoder {

    @NonNull
    public final Uri uri;

    public final AudioPacketQueue packetQueue;
    public MediaExtractor extractor;
    public boolean noAudio;
    public boolean endOfStream = false;
    public int channelCount;
    public int sampleRate;
    /**
     * bytesPerPacket and the config values come from the capture config, while channelCount and
     * sampleRate are read from the file's track.
     */
    public final int bytesPerPacket, configSampleRate, configChannels;
    public final ByteBuffer partialBuffer;

    public AudioOverlayDecoder(@NonNull Uri uri, @NonNull CaptureConfig.Audio config) {
        // There is no surface and no raw packet queue. The listener is set just below because it
        // needs this instance.
        super(null, null, null);
        this.listener = new AudioOverlayListener(this);
        this.uri = uri;
        this.packetQueue = new AudioPacketQueue();
        bytesPerPacket = config.getBytesPerPacket();
        this.partialBuffer = ByteBuffer.allocateDirect(bytesPerPacket);
        // After allocation the position is 0 and the limit is the capacity. Flip sets the limit to
        // 0, and the next line restores it, leaving the buffer empty and ready to fill.
        partialBuffer.flip();
        partialBuffer.limit(this.bytesPerPacket);
        this.configChannels = config.getChannels();
        this.configSampleRate = config.getSampleRate();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        // Set before stopping so queueFixedPackets stops taking input.
        endOfStream = true;
        super.stop();
    }

    @Override
    public void release() {
        noAudio = false;
        partialBuffer.clear();
        extractor.release();
        packetQueue.clear();
        super.release();
    }

    @Override
    public String getCodecType() {
        // No mime type is given; createMediaCodec picks a codec by matching the whole format
        // instead.
        return null;
    }

    @Override
    public MediaCodec createMediaCodec() throws IOException {
        // Called for its side effects too: it creates the extractor and selects the audio track
        // that fillInputData reads.
        MediaFormat format = getMediaFormat();
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        String codecName = codecList.findDecoderForFormat(format);
        MediaCodec decoder = MediaCodec.createByCodecName(codecName);
        decoder.configure(format, null, null,CONFIGURE_FLAG_DECODE);
        return decoder;
    }

    @Override
    public MediaFormat getMediaFormat() {
        // A new extractor is created on each call.
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(FilmItApp.getInstance(), uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaFormat mediaFormat = null;
        // The first track with an audio mime type is chosen, and later tracks are ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                mediaFormat = trackFormat;
                break;
            }
        }
        // Without an audio track, noAudio is set and a null format is returned; isNoAudio also
        // reports true while the codec is missing.
        if (mediaFormat == null) {
            noAudio = true;
            return null;
        }
        channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        return mediaFormat;
    }

    @Override
    public DataBuffer onPacketProcessed(@NonNull ByteBuffer byteBuffer,
                                        @NonNull MediaCodec.BufferInfo bufferInfo) {

        // Codec-config output carries no samples, so it is dropped.
        if (isCodecConfig(bufferInfo)) {
            return null;
        }
        if (isEndOfStream(bufferInfo)) {
            endOfStream = true;
            return null;
        }

        DataBuffer dataBuffer = new AudioPacket(byteBuffer, bufferInfo, bufferInfo.presentationTimeUs);
        return dataBuffer;
    }

    /**
     * Full-size packets pass through while partialBuffer is empty. Others fill partialBuffer, and
     * each time it is full a packet is queued with the timestamp of the input that completed it.
     * The recursive call handles leftovers. With bytesPerPacket 4096 and an empty partialBuffer,
     * a 6000-byte input queues one packet and leaves 1904 bytes waiting.
     */
    public final void queueFixedPackets(@NonNull MediaPacket dataBuffer) {
        // Input that arrives after end of stream is ignored.
        if (endOfStream) {
            return;
        }
        // Fast path: a packet of exactly the target size passes through while nothing is pending.
        if (dataBuffer.getData().remaining() == bytesPerPacket && partialBuffer.position() == 0) {
            packetQueue.add(dataBuffer);
        } else {
            // Takes no more than the space left in partialBuffer.
            ByteBuffer data = dataBuffer.read(partialBuffer.remaining());
            partialBuffer.put(data);
            dataBuffer.onRead();
            if (partialBuffer.remaining() == 0) {
                // Rewinds so the new packet covers all bytesPerPacket bytes.
                partialBuffer.position(0);
                partialBuffer.limit(this.bytesPerPacket);
                DataBuffer toAdd = new AudioPacket(
                        partialBuffer,
                        dataBuffer.getBufferInfo(),
                        dataBuffer.getTimestamp()
                );
                packetQueue.add(toAdd);
            }
            if (dataBuffer.hasDataToRead()) {
                queueFixedPackets(dataBuffer);
            } else {
                dataBuffer.free();
            }
        }
    }

    public DataBuffer getPacket() {
        return packetQueue.poll();
    }

    public boolean hasPacket() {
        return !packetQueue.isEmpty();
    }

    /**
     * Becomes true only once the queued packets are drained as well.
     */
    public boolean isEndOfStream() {
        return endOfStream && packetQueue.isEmpty();
    }

    public boolean isNoAudio() {
        return noAudio || !isConfigured();
    }

    /**
     * Decodes one more extracted sample per call, if an input buffer is idle.
     */
    public void prepareNextPacket() {
        fillInputData();
    }

    @Override
    public void onInputBufferAvailable(int index) {
        // Overridden so arriving buffers neither pull from a queue nor send end-of-stream; input
        // advances only through prepareNextPacket.
        availableBufferIdList.add(index);
    }

    @Override
    public void fillInputData() {
        try {
            Integer inputBufferId = availableBufferIdList.poll();
            if (inputBufferId != null) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferId);
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                // A negative size means the extractor has no samples left, so an empty
                // end-of-stream buffer is queued.
                if (sampleSize < 0) {
                    mediaCodec.queueInputBuffer(
                            inputBufferId,
                            0,
                            0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    );
                } else {
                    mediaCodec.queueInputBuffer(
                            inputBufferId,
                            0,
                            inputBuffer.remaining(),
                            extractor.getSampleTime(),
                            0
                    );
                    extractor.advance();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldRender() {
        return false;
    }
}
