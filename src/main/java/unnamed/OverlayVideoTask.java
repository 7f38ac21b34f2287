/*
 * Runnable that performs one action on an OverlayVideo, chosen by mode when it runs: delete its
 * local file, stop playback, stop the audio decoder, notify completion, create the media player,
 * or, for any other mode, start the audio decoder.
 */
package unnamed;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;

public final class OverlayVideoTask implements Runnable {

    public final OverlayVideo video;
    public final int mode;

    public OverlayVideoTask(int mode, OverlayVideo overlayVideo) {
        this.mode = mode;
        video = overlayVideo;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                video.getLocalFile().delete();
                break;
            case 1:
                video.stopVideoPlayback();
                break;
            case 2:
                OverlayVideo.stopAudioDecoder(video);
                break;
            case 3:
                OverlayVideo.notifyCompletion(video);
                break;
            case 4:
                OverlayVideo.createMediaPlayer(video);
                break;
            default:
                video.startAudioDecoder();
        }
    }
}
