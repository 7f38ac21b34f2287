package unnamed;

import android.os.Bundle;

import com.software.illusions.unlimited.filmit.sender.MediaMuxer;

/**
 * Delivers a muxer's system message to its listener on the thread it is posted to (the main
 * thread). Source 0 is a sending progress message from MediaMuxer, source 1 a file result from
 * MpegMuxer; both are handed over the same way.
 */
public final class SystemMessageNotifier implements Runnable {
    public final MediaMuxer.Listener listener;
    public final Bundle message;
    public final int source;

    public SystemMessageNotifier(MediaMuxer.Listener listener, Bundle message, int source) {
        this.listener = listener;
        this.message = message;
        this.source = source;
    }

    @Override
    public final void run() {
        // The listener was read once when the message was built; a muxer released before that
        // may have had none.
        if (listener != null) {
            listener.onSystemMessage(message);
        }
    }
}
