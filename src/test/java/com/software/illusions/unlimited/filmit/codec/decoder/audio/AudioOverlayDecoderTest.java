/*
 * Checks that AudioOverlayDecoder regroups decoded output of uneven lengths into packets of
 * exactly config.getBytesPerPacket() bytes, in arrival order. Each input is filled with a single
 * byte value, so its position can be read back from the output.
 */
package com.software.illusions.unlimited.filmit.codec.decoder.audio;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaCodec;
import android.net.Uri;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioOverlayDecoderTest {

    @Test
    public void decodedSoundOfAnAudioOverlayKeepsItsOrderInFullPackets() {
        CaptureConfig.Audio config = new CaptureConfig.Audio();
        config.channels = 1;
        AudioOverlayDecoder decoder = new AudioOverlayDecoder(Uri.EMPTY, config);
        int size = config.getBytesPerPacket();
        // A short first output of the decoder, then full ones.
        decoder.queueFixedPackets(decoded(1, size / 2));
        decoder.queueFixedPackets(decoded(2, size));
        decoder.queueFixedPackets(decoded(3, size / 2));

        assertArrayEquals(samples(1, 2, size), decoder.getPacket().consume());
        assertArrayEquals(samples(2, 3, size), decoder.getPacket().consume());
    }

    /**
     * Wraps a buffer of one repeated byte, with an empty BufferInfo, as a decoded packet.
     */
    static AudioPacket decoded(int value, int size) {
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) value);
        return new AudioPacket(ByteBuffer.wrap(data), new MediaCodec.BufferInfo(), 0);
    }

    static byte[] samples(int first, int second, int size) {
        byte[] data = new byte[size];
        Arrays.fill(data, 0, size / 2, (byte) first);
        Arrays.fill(data, size / 2, size, (byte) second);
        return data;
    }
}
