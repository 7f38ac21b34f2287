/*
 * Adapts Android's MediaPlayer to the Player interface. The constructor sets full volume on both
 * channels and renders into a Surface built from the given SurfaceTexture. It registers this
 * object for completion, prepared and seek-complete callbacks, and each of these is forwarded to
 * the matching Player method and from there to the Player.Listener. Most control and query calls
 * catch any exception, print it and carry on, so a call made in a MediaPlayer state that rejects
 * it leaves playback as it was instead of crashing; getDuration does not do this and lets errors
 * through. Loading a Uri is queued through FilmItApp.runAsync.
 */
package com.software.illusions.unlimited.filmit.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.FilmItApp;

import unnamed.DispatchRunnable;
import unnamed.MediaHelpers;
import unnamed.VideoSizeChangedListener;

public class NativePlayer extends Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener {

    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public final Surface surface;

    public NativePlayer(SurfaceTexture surfaceTexture) {
        mediaPlayer.setVolume(1f, 1f);
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        // Video size changes go to a separate VideoSizeChangedListener, which is given both this
        // player and the SurfaceTexture.
        mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this, surfaceTexture));
    }

    @Override
    public void destroySurface() {
        if (surface != null)
            surface.release();
    }

    @Override
    public int getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns 0, the same value as Player.START, when the player cannot report a position.
            return 0;
        }
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onCompletion();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        onPrepared();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        onSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play(Uri mediaFile, Context context) {
        FilmItApp.runAsync(new DispatchRunnable(this, context, mediaFile, 6));
    }

    @Override
    public void release() {
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        try {
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int pos) {
        try {
            // From Android O (API 26) onward the seek goes through MediaHelpers.seekClosest;
            // earlier versions use the plain seekTo(int) overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MediaHelpers.seekClosest(mediaPlayer, pos);
            } else {
                mediaPlayer.seekTo(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        try {
            // MediaPlayer.start resumes from the current position, so play after pause continues
            // where playback stopped.
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
