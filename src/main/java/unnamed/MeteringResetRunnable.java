package unnamed;

import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;

/**
 * Main-thread notice that a metering request of the given type was sent: the listener learns that
 * metering for this id is running and not yet settled. MeteringDoneRunnable reports its end.
 */
public final class MeteringResetRunnable implements Runnable {
    public final VideoFrameCapture capture;
    public final String meteringId;
    public final int meteringType;

    public MeteringResetRunnable(VideoFrameCapture capture, String meteringId, int meteringType) {
        this.capture = capture;
        this.meteringId = meteringId;
        this.meteringType = meteringType;
    }

    @Override
    public final void run() {
        VideoFrameCapture.Listener listener = capture.listener;
        if (listener != null) {
            listener.onCameraMeteringChanged(VideoFrameCapture.MeteringType.values()[meteringType], meteringId, false);
        }
    }
}
