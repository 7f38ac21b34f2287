package unnamed;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

import com.software.illusions.unlimited.filmit.player.NativePlayer;

/**
 * Passes the video size on to the player's listener, which sizes the output (the buffer of
 * surfaceTexture). A 0x0 size (not yet known) is ignored.
 */
public final class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final NativePlayer player;
    public final SurfaceTexture surfaceTexture;

    public VideoSizeChangedListener(NativePlayer player, SurfaceTexture surfaceTexture) {
        this.player = player;
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        player.onVideoSizeChanged(width, height);
    }
}
