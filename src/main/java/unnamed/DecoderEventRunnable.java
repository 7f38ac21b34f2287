package unnamed;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;

/**
 * Decoder events delivered on the main thread. 0: the renderer is ready; an export reports its
 * first task at 0%. 1: playback reached the end of the video (player mode).
 */
public final class DecoderEventRunnable implements Runnable {
    public final int event;
    public final VideoEditorDecoder decoder;

    public DecoderEventRunnable(VideoEditorDecoder decoder, int event) {
        this.event = event;
        this.decoder = decoder;
    }

    @Override
    public final void run() {
        VideoEditorDecoder.Listener listener = decoder.listener;
        if (listener == null) {
            return;
        }
        switch (event) {
            case 0:
                if (!decoder.playerMode && !decoder.tasks.isEmpty()) {
                    listener.onProgressChanged(decoder.tasks.get(0), 0);
                }
                break;
            default:
                listener.onCompleted();
                break;
        }
    }
}
