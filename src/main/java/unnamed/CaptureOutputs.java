package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

/**
 * Creates the OutputConfiguration of a capture target surface.
 */
public abstract class CaptureOutputs {

    /**
     * Nothing to set up; kept so callers can touch this class before creating configurations.
     */
    public static void prepare() {
    }

    public static OutputConfiguration createOutputConfiguration(Surface surface) {
        return new OutputConfiguration(surface);
    }
}
