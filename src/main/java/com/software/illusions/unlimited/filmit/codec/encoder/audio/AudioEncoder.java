/*
 * Turns raw 16-bit PCM from the raw packet queue into AAC, optionally shaping it first. When the
 * queue calls its listener, a free codec input buffer is filled; preprocess then applies
 * microphone gain, measures per-channel RMS for the level meter and the limiter, attenuates
 * channels over the limit, mixes in the session's playable overlays and hands the result to an
 * AudioTrack for monitoring. Encoded output gets a presentation time rebuilt from codec deltas, so
 * a pause does not leave a gap. noPreprocessing turns off every shaping step and keeps the codec
 * timestamps.
 */
package com.software.illusions.unlimited.filmit.codec.encoder.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.encoder.Encoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;
import com.software.illusions.unlimited.filmit.model.settings.Settings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import lombok.Setter;

public class AudioEncoder extends Encoder {

    /**
     * Floor of the meter in dB; quieter RMS values are clamped here and map to a level of 0.
     */
    public static final float MIN_SOUND_LEVEL = -60;
    public static final int MAX_SOUND_LEVEL = 0;

    public final Settings.UiSettings uiSettings;
    public final Settings settings = FilmItApp.getSettings();
    public final FilmItApp.Session session = FilmItApp.getSession();
    protected CaptureConfig.Audio config;

    /**
     * Created only when overlays are played back or for the mixer subclass; otherwise null, and
     * preprocess and release check for that.
     */
    protected AudioTrack audioTrack;

    /**
     * list in dB of every channel - can be 1 or 2
     */
    protected int[] limitLevel;
    /**
     * Volatile so a change made from another thread is seen by the next
     * shouldWriteDataToInputBuffer check.
     */
    public volatile boolean muted;
    /**
     * Codec timestamp of the previous output packet; 0 means none seen yet, so the first packet
     * gives a delta of 0.
     */
    public long lastPresentationTimeUs = 0;
    public long ptsDeltaUs;
    public long tsStepUs;

    /**
     * Per-channel sum of squared normalized samples, filled and reset to zero within each
     * calculateAudioLevel call.
     */
    public double[] channelPowerSums;
    /**
     * Last meter value per channel in 0..1, where 0 is MIN_SOUND_LEVEL dB and 1 is 0 dB.
     */
    public float[] channelLevels;
    public AudioLevelListener audioLevelListener;
    /**
     * Rebuilt output timestamp: the running sum of accepted deltas, or the codec timestamp itself
     * under noPreprocessing.
     */
    public long currentPtsUs;
    /**
     * Read by shouldApplyGain, shouldApplyLimit, shouldPreprocess, play and onPacketProcessed; the
     * constructor's allocation choices are made while it is still false.
     */
    @Setter
    public boolean noPreprocessing;


    /**
     * Allocates the meter arrays only when something reads them (indicator, limiter or the mixer
     * subclass), and limitLevel only when limiting is on; calculateAudioLevel returns 0 without
     * work when the arrays are null.
     */
    public AudioEncoder(PacketQueue rawPacketsQueue, CaptureConfig.Audio config, boolean muted, Codec.Listener listener) {
        super(rawPacketsQueue, listener);
        this.config = config;
        this.muted = muted;
        this.uiSettings = settings.getUiSettings();
        if (uiSettings.isAudioLevelIndicatorVisible()
                || shouldApplyLimit()
                || this instanceof AudioMixerEncoder) {
            channelPowerSums = new double[config.getChannels()];
            channelLevels = new float[config.getChannels()];
        }
        if (shouldApplyLimit()) {
            limitLevel = new int[config.getChannels()];
        }
        if (uiSettings.isPlayAudioOverlays()
                || this instanceof AudioMixerEncoder) {
            // Streaming track started at once so play can push each processed buffer as it is
            // produced.
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    config.getSampleRate(),
                    config.getChannels(),
                    AudioFormat.ENCODING_PCM_16BIT,
                    config.getBufferSize(),
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioTrack.setPlaybackRate(config.getSampleRate() * config.getChannels());
        }
    }

    /**
     * Does nothing while availableBufferIdList is empty.
     */
    public static void fillInputDataIfAvailable(AudioEncoder audioEncoder) {
        if (!audioEncoder.availableBufferIdList.isEmpty()) {
            audioEncoder.fillInputData();
        }
    }

    /**
     * Stores one sample in two bytes with the same layout calculateAudioLevel and changeVolume
     * read for each order: for BIG_ENDIAN the low byte goes at i, otherwise the high byte. Only
     * the low 16 bits of sample are kept.
     */
    public static void writeSample(int sample, int i, byte[] buffer, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            buffer[i + 0] = (byte) (sample & 0xFF);
            buffer[i + 1] = (byte) ((sample >> 8) & 0xFF);
        } else {
            buffer[i + 0] = (byte) ((sample >> 8) & 0xFF);
            buffer[i + 1] = (byte) (sample & 0xFF);
        }
    }

    /**
     * Mixes two signed 16-bit samples after shifting them to 0..65535: if both are non-negative it
     * uses 2(a+b) - ab/32768 - 65536, otherwise ab/32768, then caps at 65535 and shifts back.
     * Example: 16384 and 16384 become 49152 each, giving 196608 - 73728 - 65536 = 57344, so 24576;
     * -16384 with 0 gives 16384*32768/32768 = 16384, so -16384. The long cast matters because
     * 49152*49152 exceeds the int range.
     */
    public static int muxSamples(int sample1, int sample2) {
        int s1 = 32768 + sample1;  //sample1 is the source sample
        int s2 = 32768 + sample2;  //sample2 is the sample mixed in
        int out;
        if (s1 >= 32768 && s2 >= 32768) {
            out = 2 * (s1 + s2) - (int) (((long) s1 * s2) / 32768) - 65536;
        } else {
            out = (s1 * s2) / 32768;
        }
        if (out >= 65536) {
            out = 65535;
        }
        out -= 32768;
        return out;
    }

    /**
     * Re-sample 16-bit PCM.
     *
     * @param inPcmirce 16-bit little-endian PCM data
     * @param inRate    original sample rate
     * @param outRate   target sample rate
     */
    public static byte[] reSample(byte[] inPcmirce, int inRate, int outRate) {

        ByteBuffer bb = ByteBuffer.wrap(inPcmirce);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        short[] shortOriginal = new short[inPcmirce.length / 2];
        for (int i = 0; i < shortOriginal.length; i++) {
            shortOriginal[i] = bb.getShort(i * 2);
        }
        short[] shortTarget = (new LinearInterpolation()).interpolate(inRate, outRate, shortOriginal);
        byte[] byteTarget = new byte[shortTarget.length * 2];
        for (int i = 0; i < shortTarget.length; i++) {
            byteTarget[i * 2] = (byte) (shortTarget[i] & 0xff);
            byteTarget[i * 2 + 1] = (byte) ((shortTarget[i] >> 8) & 0xff);
        }
        return byteTarget;
    }

    /**
     * Measures RMS per channel, with samples alternating left and right when there are two
     * channels, converts it to dB and a 0..1 meter level, and resets the sums. With applyLimit and
     * limitLevel allocated, a channel louder than the configured limit gets a negative correction
     * in limitLevel and the method returns -1 without notifying, so the caller can attenuate and
     * call again with applyLimit false; otherwise it posts the levels to the main thread and
     * returns 0.
     */
    public int calculateAudioLevel(byte[] preprocessedData, boolean applyLimit, ByteOrder order) {
        boolean clipDetected = false;
        int ai = 0;
        if (channelPowerSums != null
                && channelLevels != null) {
            int dataLength = preprocessedData.length;
            for (int i = 0, sampleNumber = 0; i < dataLength; i += 2, sampleNumber++) {
                int channelNumber = config.getChannels() > 1 && sampleNumber % 2 != 0 ? 1 : 0;
                ai = order == ByteOrder.BIG_ENDIAN ?
                        (preprocessedData[i] & 0xFF) | (preprocessedData[i + 1] << 8) :
                        (preprocessedData[i] << 8) | (preprocessedData[i + 1] & 0xFF);
                // Normalizes to -1..1, dividing negatives by 32768 and positives by 32767 so both
                // extremes have magnitude 1.
                double currentPCM = (float) ai / (ai < 0 ? -32768 : 32767);
                channelPowerSums[channelNumber] += (currentPCM * currentPCM);
            }
            // Frames per channel, the divisor for the mean square; e.g. 4096 bytes of stereo give
            // 1024.
            float sampleCount = preprocessedData.length / 2f / config.getChannels();
            boolean valuesChanged = false;
            for (int channelNumber = 0; channelNumber < channelLevels.length; channelNumber++) {
                // 20*log10(RMS): an RMS of 0.5 gives about -6 dB, and silence gives log10(0) =
                // -Infinity, which is clamped to -60 below.
                double dbValue = Math.log10(Math.sqrt(channelPowerSums[channelNumber] / sampleCount)) * 20.0;
                if (dbValue < MIN_SOUND_LEVEL) {
                    dbValue = MIN_SOUND_LEVEL;
                }
                dbValue = Math.max(MIN_SOUND_LEVEL, dbValue);
                // clipping is judged by the last sample of the buffer
                if (ai == (ai < 0 ? -32768 : 32767)) {
                    clipDetected = true;
                }
                // Linear map of -60..0 dB onto 0..1; e.g. -30 dB gives 0.5.
                channelLevels[channelNumber] = (float) (1.0 - Math.abs(dbValue) / Math.abs(MIN_SOUND_LEVEL));
                channelPowerSums[channelNumber] = 0.0;
                if (applyLimit
                        && limitLevel != null) {
                    if (dbValue > settings.getAudioLimitLevel()) {
                        if (!valuesChanged) {
                            valuesChanged = true;
                        }
                        // Negative correction in whole dB; e.g. limit -6 and a measured -3.4 give
                        // -6 - (-3) = -3, since the cast truncates toward zero.
                        limitLevel[channelNumber] = settings.getAudioLimitLevel() - (int) dbValue;
                    } else {
                        limitLevel[channelNumber] = 0;
                    }
                }
            }

            // -1 tells the caller that limitLevel holds corrections; no level is posted for this
            // pass.
            if (valuesChanged) {
                ai = -1;
            } else if (config.getChannels() == 1) {
                float levelLeft = channelLevels[0];
                if (audioLevelListener != null) {
                    mainThreadHandler.post(new AudioLevelNotifier(this,
                            levelLeft,
                            levelLeft,
                            clipDetected));
                }
                return 0;
            } else {
                float levelLeft = channelLevels[0];
                float levelRight = channelLevels[1];
                if (audioLevelListener != null) {
                    mainThreadHandler.post(new AudioLevelNotifier(this,
                            levelLeft,
                            levelRight,
                            clipDetected));
                }
                return 0;
            }
            return ai;
        } else {
            return 0;
        }
    }

    /**
     * Multiplies samples by factor in place and clamps to the 16-bit range. channelNumber 2 scales
     * every sample; 0 or 1 scales only the even or odd samples of stereo data, and in mono every
     * sample is scaled whatever the channel. The compound ai *= factor truncates the product to
     * int.
     */
    public void changeVolume(byte[] preprocessedData, int channelNumber, ByteOrder order, float factor) {
        for (int i = 0, sampleNumber = 0; i < preprocessedData.length; i += 2) {
            int ai = order == ByteOrder.BIG_ENDIAN ?
                    (preprocessedData[i] & 0xFF) | (preprocessedData[i + 1] << 8) :
                    (preprocessedData[i] << 8) | (preprocessedData[i + 1] & 0xFF);
            ai *= factor;
            if (config.getChannels() > 1
                    && channelNumber != 2) {
                // sampleNumber advances only on this stereo path, so it counts samples only when a
                // single channel is chosen.
                int currentChannel = sampleNumber % 2 == 0 ? 0 : 1;
                sampleNumber++;
                if (currentChannel != channelNumber) continue;
            }

            if (ai >= 32767) {
                writeSample(32767, i, preprocessedData, order);
            } else if (ai <= -32768) {
                writeSample(-32768, i, preprocessedData, order);
            } else {
                writeSample((int) (ai + 0.5f), i, preprocessedData, order);
            }
        }
    }

    /**
     * After the base class fills an input buffer, each active overlay is asked to prepare its next
     * packet for a following preprocess.
     */
    @Override
    public void fillInputData() {
        super.fillInputData();
        if (noPreprocessing) {
            return;
        }
        prepareNextPacket();
    }

    @Override
    public String getCodecType() {
        return MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    /**
     * AAC LC at the configured initial bitrate; the maximum input size is one packet of bytes in
     * both branches.
     */
    @Override
    public MediaFormat getMediaFormat() {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(
                getCodecType(),
                config.getSampleRate(),
                config.getChannels());
        mediaFormat.setInteger(
                MediaFormat.KEY_BIT_RATE,
                config.getBitrate().getInitialBitrate());
        mediaFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        if (noPreprocessing) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                    config.getBytesPerPacket());
            return mediaFormat;
        }
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                config.getBytesPerPacket());
        return mediaFormat;
    }

    /**
     * After base initialization, the raw queue's listener triggers an input fill each time it is
     * called; release removes it again.
     */
    @Override
    public void init() {
        super.init();
        rawPacketsQueue.setListener(buffer -> fillInputDataIfAvailable(this));
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * True only when every active overlay (configured and not completed) has a packet waiting. The
     * microphone's own processing counts as one needed and one ready, so it never holds things
     * back. Example: gain on and two overlays, one completed and one without a packet: needed
     * 2+1-1 = 2, ready 1, so false.
     */
    @Override
    public boolean isReadyToPreprocess() {
        ArrayList<PlayableI> playableItems = session.getOverlays().getPlayableItems();
        int packetsCount = playableItems.size();
        int readyPacketsCount = 0;
        if (shouldApplyGain()
                || uiSettings.isAudioLevelIndicatorVisible()
                || shouldApplyLimit()) {
            packetsCount++;
            readyPacketsCount++;
        }
        for (PlayableI playableItem : playableItems) {
            if (!playableItem.isConfigured()
                    || playableItem.isCompleted()) {
                packetsCount--;
                continue;
            }
            if (playableItem.hasPacket()) {
                readyPacketsCount++;
            }
        }
        return packetsCount == readyPacketsCount;
    }

    /**
     * Mixes secondSourceData, scaled by volume, into preprocessedData sample by sample through
     * muxSamples. Both arrays are read and written low byte first whatever the buffer order, and
     * secondSourceData must be at least as long as preprocessedData.
     */
    public void muxAudio(byte[] preprocessedData, byte[] secondSourceData, float volume) {
        for (int i = 0; i < preprocessedData.length; i += 2) {
            int sourceSample = (preprocessedData[i] & 0xFF) | (preprocessedData[i + 1] << 8);
            int secondSample = (secondSourceData[i] & 0xFF) | (secondSourceData[i + 1] << 8);
            secondSample *= volume;
            int resultSample = AudioEncoder.muxSamples(sourceSample, secondSample);
            preprocessedData[i] = (byte) (resultSample & 0xFF);
            preprocessedData[i + 1] = (byte) ((resultSample >> 8) & 0xFF);
        }
    }

    /**
     * Returns null, so nothing is emitted, while capture is paused or resuming and for the
     * end-of-stream buffer; codec-config output becomes an AudioCodecInfoPacket carrying the
     * output format.
     */
    @Override
    public DataBuffer onPacketProcessed(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        if (session.isCapturePaused()) {
            return null;

        } else if (session.isCaptureResume()) {
            return null;
        } else if (isEndOfStream(bufferInfo)) {
            return null;
        } else if (isCodecConfig(bufferInfo)) {
            return new AudioCodecInfoPacket(
                    encodedData,
                    bufferInfo,
                    mediaCodec.getOutputFormat()
            );
        }
        if (noPreprocessing) {
            currentPtsUs = bufferInfo.presentationTimeUs
            ;
        } else {
            // Seeds the previous timestamp from the first packet so its delta is 0.
            if (lastPresentationTimeUs == 0) {
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            }
            ptsDeltaUs = bufferInfo.presentationTimeUs - lastPresentationTimeUs;
            tsStepUs = session.getAudioTsStepUs();
            // A jump of more than two steps, as after a pause during which lastPresentationTimeUs
            // was not updated, advances by one step only. Example with a 20000 us step: a delta of
            // 21000 adds 21000, a delta of 100000 adds 20000.
            if (Math.abs(ptsDeltaUs) > 2 * tsStepUs) {
                currentPtsUs += tsStepUs;
            } else {
                currentPtsUs += ptsDeltaUs;
            }
            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
        }

        return new AudioPacket(encodedData, bufferInfo, currentPtsUs);
    }

    /**
     * Hands the buffer to an AudioWriteTask through FilmItApp.runAsync instead of writing to the
     * track on the calling thread; the same array is then wrapped and passed on by preprocess.
     */
    public void play(byte[] preprocessedData) {
        if (noPreprocessing) {
            return;
        }
        FilmItApp.runAsync(new AudioWriteTask(this, preprocessedData));
    }

    public void prepareNextPacket() {
        for (PlayableI playableItem : session.getOverlays().getPlayableItems()) {
            if (!playableItem.isConfigured()
                    || playableItem.isCompleted()) {
                continue;
            }
            playableItem.prepareNextPacket();
        }
    }

    /**
     * Works on the consumed bytes in place in a fixed order: microphone gain on all channels,
     * metering and limiting, mixing of overlays, then playback. Metering comes before mixing, so
     * the meter and limiter see only the microphone signal. Gain is the user setting plus the
     * config's audio focus level.
     */
    @Override
    public ByteBuffer preprocess(DataBuffer rawData) {
        byte[] preprocessedData = rawData.consume();
        ByteOrder order = rawData.getData().order();

        if (shouldApplyGain()) { //microphone gain
            float gain = settings.getGain() + config.getAudioFocusLevel();
            changeVolume(preprocessedData,
                    2,
                    order,
                    CaptureConfig.Audio.calculateGainFactor(gain, true));
        }
        if (uiSettings.isAudioLevelIndicatorVisible()
                || shouldApplyLimit()) {
            int result = calculateAudioLevel(preprocessedData, true, order);
            // A nonzero result comes back only when limitLevel is allocated. Each channel with a
            // correction is attenuated, then a second pass without limiting measures and posts the
            // new levels.
            if (result != 0) { //recalculate level
                for (int i = 0; i < limitLevel.length; i++) {
                    if (limitLevel[i] != 0) {
                        changeVolume(preprocessedData,
                                i,
                                order,
                                CaptureConfig.Audio.calculateGainFactor(limitLevel[i], false));
                    }
                }
                calculateAudioLevel(preprocessedData, false, order);
            }
        }
        // Overlays without a packet are skipped here; readiness is checked in isReadyToPreprocess.
        for (PlayableI playableItem : session.getOverlays().getPlayableItems()) {
            if (!playableItem.isConfigured()
                    || !playableItem.hasPacket()) {
                continue;
            }
            float volume = playableItem.getVolume();
            muxAudio(preprocessedData, playableItem.getPacket().consume(), volume);
        }
        if (audioTrack != null) {
            play(preprocessedData);
        }
        return ByteBuffer.wrap(preprocessedData);
    }

    /**
     * Stops and frees the track and drops the level listener before the base release, so
     * AudioLevelNotifiers still queued find no listener; the raw queue is detached as well.
     */
    @Override
    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        audioLevelListener = null;
        rawPacketsQueue.setListener(null);
        super.release();
    }

    public void setAudioLevelListener(AudioLevelListener audioLevelListener) {
        this.audioLevelListener = audioLevelListener;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * @return true if microphone gain is not left on default
     */
    public boolean shouldApplyGain() {
        if (noPreprocessing) return false;
        return Float.compare(settings.getGain(), CaptureConfig.Audio.MIC_GAIN_DEFAULT) != 0;
    }

    /**
     * Limiting is on when the configured limit differs from MAX_AUDIO_LEVEL_DEFAULT.
     */
    public boolean shouldApplyLimit() {
        if (noPreprocessing) return false;
        return settings.getAudioLimitLevel() != CaptureConfig.Audio.MAX_AUDIO_LEVEL_DEFAULT;
    }

    /**
     * True when the microphone needs gain, metering or limiting, or when at least one overlay is
     * configured and not completed.
     */
    @Override
    public boolean shouldPreprocess() {
        if (noPreprocessing) return false;
        int packetsCount = 0;
        if (shouldApplyGain()
                || uiSettings.isAudioLevelIndicatorVisible()
                || shouldApplyLimit()) {
            packetsCount++;
        }
        for (PlayableI playableItem : session.getOverlays().getPlayableItems()) {
            if (!playableItem.isConfigured()
                    || playableItem.isCompleted()) {
                continue;
            }
            packetsCount++;
        }
        return packetsCount > 0;
    }

    /**
     * While muted no input is written; the meter is zeroed and a 0,0 level is posted on every call
     * so the indicator drops to silence.
     */
    @Override
    public boolean shouldWriteDataToInputBuffer() {
        if (muted) {
            if (channelLevels != null) {
                Arrays.fill(channelLevels, 0);
                if (audioLevelListener != null) {
                    mainThreadHandler.post(new AudioLevelNotifier(this,
                            0,
                            0,
                            false));
                }
            }
        }
        return !muted;
    }

    @Override
    public boolean shouldRender() {
        return false;
    }

    /**
     * Levels are in 0..1 as in channelLevels; in mono both channel arguments carry the same value.
     */
    public interface AudioLevelListener {
        void onAudioLevelCalculated(float leftChannel,
                                    float rightChannel,
                                    boolean clipped,
                                    int channelCount);
    }


    public static class LinearInterpolation {

        /**
         * Output length is round(n / inRate * outRate). Output index i maps back to position i /
         * factor and blends its two neighbours, with the right one clamped to the last sample;
         * equal rates return the input array itself. Example: 160 samples from 48000 to 44100 give
         * 147, factor 0.91875, and output 1 reads position 1.088, i.e. 91% of sample 1 plus 9% of
         * sample 2.
         */
        public short[] interpolate(int inRate, int outRate, short[] pcmSource) {
            if (inRate == outRate) {
                return pcmSource;
            }

            /**
             * 44100/48000  147/160 resample data length 160  target data length 147
             * 48000/44100  160/147 resample data length 147  target data length 160
             * */
            int resampledDataLength = Math.round(pcmSource.length / (float) inRate * outRate);
            float factor = resampledDataLength / (float) pcmSource.length;

            short[] result = new short[resampledDataLength];
            for (int i = 0; i < resampledDataLength; i++) {
                float target = i / factor;
                int left = (int) target;
                int right = left + 1;
                if (right >= pcmSource.length) {
                    right = pcmSource.length - 1;
                }
                float fraction = target - left;
                result[i] = (short) (pcmSource[left] + (pcmSource[right] - pcmSource[left]) * (fraction));
            }
            return result;
        }
    }
}
