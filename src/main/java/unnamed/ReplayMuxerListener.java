package unnamed;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;

/**
 * Listener of the replay muxer. A failed replay file is only reported, so capture goes on without
 * the replay; its system messages (saved file notices) are not shown to the user.
 */
public final class ReplayMuxerListener implements MediaMuxer.Listener {

    @Override
    public void onMediaMuxerError(MediaMuxer mediaMuxer, Exception error) {
        error.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    @Override
    public void onSystemMessage(Bundle params) {
    }
}
