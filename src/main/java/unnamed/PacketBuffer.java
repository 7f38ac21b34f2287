package unnamed;

import android.media.projection.MediaProjection;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Projection callback of the capture controller. From API 34 a callback must be registered before
 * a virtual display can be created; CaptureStartTask step 1 unregisters it again when screen
 * capture stops.
 */
public final class PacketBuffer extends MediaProjection.Callback {

    @Override
    public void onStop() {
        FirebaseCrashlytics.getInstance().log("MediaProjection stopped");
    }
}
