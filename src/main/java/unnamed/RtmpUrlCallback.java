package unnamed;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.api.RtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.model.error.ErrorInitialization;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

/**
 * Result of the RTMP url lookup started by CaptureStartTask step 2. On success the pending step
 * (6, start the muxers) is posted to the capture thread; on failure the capture is stopped with an
 * error.
 */
public final class RtmpUrlCallback implements RtmpUrlFetcher.Listener {
    public final VideoCaptureController controller;
    public final CaptureStartTask startMuxersTask;

    public RtmpUrlCallback(VideoCaptureController controller, CaptureStartTask startMuxersTask) {
        this.controller = controller;
        this.startMuxersTask = startMuxersTask;
    }

    @Override
    public void onChannelFetchSuccess() {
        controller.workerHandler.post(startMuxersTask);
    }

    @Override
    public void onChannelFetchError(Exception e) {
        controller.handleError(new ErrorInitialization(e, ResourcesUtils.getString(R.string.failed_to_init_media_muxer_stream)));
    }
}
