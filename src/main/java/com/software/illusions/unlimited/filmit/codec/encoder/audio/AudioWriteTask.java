/*
 * Writes one processed PCM buffer in full to the encoder's AudioTrack, reading the track field at
 * the moment it runs.
 */
package com.software.illusions.unlimited.filmit.codec.encoder.audio;

public final class AudioWriteTask implements Runnable {

    public final AudioEncoder encoder;
    public final byte[] data;

    public AudioWriteTask(AudioEncoder encoder, byte[] data) {
        this.encoder = encoder;
        this.data = data;
    }

    @Override
    public final void run() {
        encoder.audioTrack.write(data, 0, data.length);
    }
}
