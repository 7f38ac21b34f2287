/*
 * Adapts a VideoEditorDecoder to the Player interface: playback control, position and playing
 * state all go to the decoder, and each call does nothing, or reports zero or false, while the
 * decoder field is null. Starting playback of a Uri is handed to FilmItApp.runAsync as a
 * DispatchRunnable instead of running on the caller's thread. The constructor wraps the given
 * SurfaceTexture in a Surface, which both release and destroySurface release.
 */
package com.software.illusions.unlimited.filmit.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;

import java.util.concurrent.TimeUnit;

import unnamed.DispatchRunnable;

public class MediaCodecPlayer extends Player {
    public VideoEditorDecoder decoder;
    public final VideoWithOverlaysRenderer renderer;
    public LibraryFragment.MediaFile mediaFile;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;
    public final Handler handler;

    public MediaCodecPlayer(SurfaceTexture surfaceTexture, VideoWithOverlaysRenderer renderer) {
        this.surfaceTexture = surfaceTexture;
        this.renderer = renderer;
        surface = new Surface(surfaceTexture);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void destroySurface() {
        if (surface != null)
            surface.release();
    }

    @Override
    public void reset() {

    }

    @Override
    public int getCurrentPosition() {
        // The decoder timestamp is in microseconds, so 2,500,000 becomes 2500 ms; the int cast
        // holds positions up to about 24.8 days.
        return decoder == null ? 0 : (int) TimeUnit.MICROSECONDS.toMillis(decoder.getTimestamp());
    }

    @Override
    public int getDuration() {
        // Duration comes from the media file record, not the decoder, and is NO_DURATION (0) until
        // mediaFile is set.
        return mediaFile == null ? NO_DURATION : mediaFile.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return decoder == null ? false : decoder.isPlaying();
    }

    @Override
    public void pause() {
        if (decoder == null)
            return;
        decoder.pause();
    }

    @Override
    public void play(Uri mediaFile, Context context) {
        FilmItApp.runAsync(new DispatchRunnable(this, mediaFile, context, 4));
    }

    @Override
    public void release() {
        // Stops the decoder first and then releases the Surface; each step is skipped on its own
        // when its object is null.
        if (decoder != null)
            decoder.stop();
        if (surface != null)
            surface.release();
    }

    @Override
    public void seekTo(int pos) {
        if (decoder == null)
            return;
        decoder.seekTo(pos);
    }

    @Override
    public void stop() {
        if (decoder == null)
            return;
        decoder.stop();
    }

    @Override
    public void play() {
        if (decoder == null)
            return;
        decoder.play();
    }
}
