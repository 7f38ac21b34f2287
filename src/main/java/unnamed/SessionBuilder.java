package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;

import com.software.illusions.unlimited.filmit.capture.video.SessionStateCallback;

import java.util.List;

/**
 * Builds the API 28 SessionConfiguration used for HDR capture sessions.
 */
public abstract class SessionBuilder {

    /**
     * Nothing to set up; kept so callers can touch this class before building a configuration.
     */
    public static void init() {
    }

    /**
     * A regular (not high speed) session whose callbacks run on the executor.
     */
    public static SessionConfiguration createSessionConfiguration(List<OutputConfiguration> outputs, HandlerExecutor executor, SessionStateCallback callback) {
        return new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, outputs, executor, callback);
    }
}
