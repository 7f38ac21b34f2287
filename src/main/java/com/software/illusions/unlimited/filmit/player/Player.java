/*
 * Defines the playback contract that NativePlayer and MediaCodecPlayer implement, and relays
 * player events to one optional Listener whose getter and setter Lombok generates.
 */
package com.software.illusions.unlimited.filmit.player;

import android.content.Context;
import android.net.Uri;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class Player {

    /**
     * NO_DURATION and START are both 0, so a zero duration and a zero position carry the same
     * value.
     */
    public static final int NO_DURATION = 0;
    public static final int START = 0;
    public Listener listener;

    public abstract void destroySurface();

    public abstract void reset();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    /**
     * Each event relay does nothing when no listener is set, so subclasses can call them at any
     * time.
     */
    public void onCompletion() {
        if (listener != null)
            listener.onCompletion();
    }

    public void onPrepared() {
        if (listener != null)
            listener.onPrepared();
    }

    public void onSeekComplete() {
        if (listener != null)
            listener.onSeekComplete();
    }

    public void onVideoSizeChanged(int width, int height) {
        if (listener != null)
            listener.onVideoSizeChanged(width, height);
    }

    public abstract void pause();

    public abstract void play();

    public abstract void play(Uri mediaFile, Context context);

    public abstract void release();

    public abstract void seekTo(int pos);

    public abstract void stop();

    public interface Listener {
        void onCompletion();

        void onPrepared();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);
    }
}
