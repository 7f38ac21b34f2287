package unnamed;

import com.software.illusions.unlimited.filmit.capture.video.FrameCaptureCallback;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;

/**
 * Main-thread notice that the metering request with this id settled (focus locked, exposure or
 * white balance converged). The type is a MeteringType ordinal.
 */
public final class MeteringDoneRunnable implements Runnable {
    public final FrameCaptureCallback callback;
    public final String meteringId;
    public final int meteringType;

    public MeteringDoneRunnable(FrameCaptureCallback callback, String meteringId, int meteringType) {
        this.callback = callback;
        this.meteringId = meteringId;
        this.meteringType = meteringType;
    }

    @Override
    public final void run() {
        VideoFrameCapture.Listener listener = callback.capture.listener;
        if (listener != null) {
            listener.onCameraMeteringChanged(VideoFrameCapture.MeteringType.values()[meteringType], meteringId, true);
        }
    }
}
