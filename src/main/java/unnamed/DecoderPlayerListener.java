package unnamed;

import android.net.Uri;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.player.MediaCodecPlayer;

/**
 * Decoder listener of MediaCodecPlayer. Preparation and the end of playback are passed to the
 * player's own listener on the main thread; progress and export results do not occur in player
 * mode.
 */
public final class DecoderPlayerListener implements VideoEditorDecoder.Listener {
    public final MediaCodecPlayer player;

    public DecoderPlayerListener(MediaCodecPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared() {
        player.handler.post(player::onPrepared);
    }

    @Override
    public void onProgressChanged(VideoEditorDecoder.VideoEditTask next, int progress) {
    }

    @Override
    public void onProcessingFinished(Uri file) {
    }

    @Override
    public void onCompleted() {
        player.handler.post(player::onCompletion);
    }
}
