/*
 * Carries one meter reading to the thread it is posted on and delivers it there. The encoder's
 * listener is read when the task runs, not when it is created, so a listener cleared by release in
 * between is skipped; the channel count comes from the encoder's config.
 */
package com.software.illusions.unlimited.filmit.codec.encoder.audio;

public final class AudioLevelNotifier implements Runnable {

    public final AudioEncoder encoder;
    public final float leftLevel;
    public final float rightLevel;
    public final boolean clipped;

    public AudioLevelNotifier(AudioEncoder encoder, float leftLevel, float rightLevel, boolean clipped) {
        this.encoder = encoder;
        this.leftLevel = leftLevel;
        this.rightLevel = rightLevel;
        this.clipped = clipped;
    }

    @Override
    public final void run() {
        AudioEncoder audioEncoder = encoder;
        AudioEncoder.AudioLevelListener listener = audioEncoder.audioLevelListener;
        if (listener != null) {
            listener.onAudioLevelCalculated(
                    leftLevel,
                    rightLevel,
                    clipped,
                    audioEncoder.config.getChannels());
        }
    }
}
