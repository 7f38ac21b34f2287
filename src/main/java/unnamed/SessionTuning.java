package unnamed;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.OutputConfiguration;

/**
 * API 33 output tuning for capture sessions.
 */
public abstract class SessionTuning {

    /**
     * Marks the output as a video recording stream (use case 3), which the caller has checked the
     * camera supports.
     */
    public static void enableStreamUseCase(OutputConfiguration outputConfiguration) {
        outputConfiguration.setStreamUseCase(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD);
    }
}
