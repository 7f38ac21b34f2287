/*
 * An AudioEncoder that mixes a given list of playable items into its input instead of the
 * session's overlays. With mixItems null it only applies gain, metering and limiting, and every
 * buffer is preprocessed; with a list it also mixes each ready item and plays the result through
 * the AudioTrack, which the parent constructor always creates for this class. Every output packet
 * carries a timestamp of 0, and muting, pausing and codec-config output are not treated specially.
 */
package com.software.illusions.unlimited.filmit.codec.encoder.audio;

import android.media.MediaCodec;
import android.os.Handler;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import unnamed.DelayedTask;

public class AudioMixerEncoder extends AudioEncoder {

    /**
     * Raw list of PlayableI items; null means no mixing. Cleared on release.
     */
    public final ArrayList mixItems;
    public Handler handler;

    /**
     * Passes muted as false. When a list is given, a DelayedTask built from it is posted to the
     * handler, so the handler must be non-null in that case.
     */
    public AudioMixerEncoder(PacketQueue rawPacketsQueue,
                             CaptureConfig.Audio config,
                             ArrayList<PlayableI> mixItems,
                             Codec.Listener listener,
                             Handler handler) {
        super(rawPacketsQueue, config, false, listener);
        this.mixItems = mixItems;
        this.handler = handler;
        if (mixItems != null) {
            handler.post(new DelayedTask(mixItems, 8));
        }
    }

    @Override
    public boolean isReadyToPreprocess() {
        int packetsCount = mixItems == null ? 0 : mixItems.size();
        int readyPacketsCount = 0;
        if (shouldApplyGain()
                || mixItems == null
                || shouldApplyLimit()) {
            packetsCount++;
            readyPacketsCount++;
        }
        if (mixItems != null) {
            for (Object o : mixItems) {
                PlayableI playableItem = (PlayableI) o;
                if (!playableItem.isConfigured()
                        || playableItem.isCompleted()) {
                    packetsCount--;
                    continue;
                }
                if (playableItem.hasPacket()) {
                    readyPacketsCount++;
                }
            }
        }
        return packetsCount == readyPacketsCount;
    }

    @Override
    public DataBuffer onPacketProcessed(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        return new AudioPacket(
                encodedData,
                bufferInfo,
                0
        );
    }

    @Override
    public void prepareNextPacket() {
        if (mixItems != null) {
            for (Object mixItem : mixItems) {
                PlayableI playableItem = (PlayableI) mixItem;
                if (!playableItem.isConfigured()
                        || playableItem.isCompleted()) {
                    continue;
                }
                playableItem.prepareNextPacket();
            }
        }
    }

    @Override
    public ByteBuffer preprocess(DataBuffer rawData) {
        byte[] preprocessedData = rawData.consume();
        ByteOrder order = rawData.getData().order();

        if (shouldApplyGain()) { //microphone gain
            float gain = FilmItApp.getSettings().getGain() + config.getAudioFocusLevel();
            changeVolume(preprocessedData,
                    2,
                    order,
                    CaptureConfig.Audio.calculateGainFactor(gain, true));
        }
        // Metering always runs here because the parent constructor allocates the arrays for this
        // class; -1 comes back only when limiting is on and a channel is over the limit.
        int result = calculateAudioLevel(preprocessedData, true, order);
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
        if (mixItems != null) {
            for (Object mixItem : mixItems) {
                PlayableI playableItem = (PlayableI) mixItem;
                if (!playableItem.isConfigured()
                        || !playableItem.hasPacket()) {
                    continue;
                }
                float volume = playableItem.getVolume();
                muxAudio(preprocessedData,
                        playableItem.getPacket().consume(),
                        volume);
            }
            // Playback happens only when mixing, and play itself returns at once under
            // noPreprocessing.
            play(preprocessedData);
        }
        return ByteBuffer.wrap(preprocessedData);
    }

    /**
     * Posts a DelayedTask for this encoder before the list is cleared and the handler dropped; the
     * base release then stops the track.
     */
    @Override
    public void release() {
        if (mixItems != null) {
            handler.post(new DelayedTask(this, 7));
            mixItems.clear();
        }
        handler = null;
        super.release();
    }

    /**
     * Without mixItems every buffer is preprocessed; otherwise gain, limiting or an active item is
     * required, and the level indicator setting is not consulted.
     */
    @Override
    public boolean shouldPreprocess() {
        if (mixItems == null) {
            return true;
        }
        int packetsCount = 0;
        if (shouldApplyGain()
                || shouldApplyLimit()) {
            packetsCount++;
        }
        for (Object mixItem : mixItems) {
            PlayableI playableItem = (PlayableI) mixItem;
            if (!playableItem.isConfigured()
                    || playableItem.isCompleted()) {
                continue;
            }
            packetsCount++;
        }
        return packetsCount > 0;
    }

    @Override
    public boolean shouldWriteDataToInputBuffer() {
        return true;
    }
}
