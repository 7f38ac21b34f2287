package unnamed;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;

/**
 * Listener of the remote camera muxer that copies video to a connected controller. A broken
 * connection is only reported; the local capture is not affected and no message reaches the user.
 */
public final class RemoteMuxerListener implements MediaMuxer.Listener {

    @Override
    public void onMediaMuxerError(MediaMuxer mediaMuxer, Exception error) {
        error.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    @Override
    public void onSystemMessage(Bundle params) {
    }
}
