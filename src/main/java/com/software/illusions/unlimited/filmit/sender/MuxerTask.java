/*
 * Runs muxer work chosen by action. Action 0 builds and opens the RTMP connection, then either
 * posts action 1 to the main thread to report the failure or starts sending. Any other action
 * checks free space for an MpegMuxer.
 */
package com.software.illusions.unlimited.filmit.sender;

import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

import lombok.AllArgsConstructor;

/**
 * Muxer work run on a thread: RTMP connection setup, reporting its failure, and the free space check.
 */
@AllArgsConstructor
public final class MuxerTask implements Runnable {

    public static final int MUXER_TASK_RTMP_INITIALIZATION = 0;
    public static final int MUXER_TASK_RTMP_INITIALIZATION_FAILURE = 1;

    public final MediaMuxer muxer;
    public final int action;

    @Override
    public final void run() {
        MediaMuxer muxer = this.muxer;
        switch (action) {
            case MUXER_TASK_RTMP_INITIALIZATION:
                final RtmpMuxer rtmpMuxer = (RtmpMuxer) muxer;
                // A new native wrapper is made on every run, and it must exist before openStream,
                // which calls into it.
                rtmpMuxer.libMuxer = new LibRtmpMuxer();

                rtmpMuxer.openStream();

                if (!rtmpMuxer.libMuxer.isConnected()) {
                    // The failure is reported through a second task posted to the main thread
                    // handler, so the listener is called on that thread.
                    rtmpMuxer.mainThreadHandler.post(new MuxerTask(muxer, MUXER_TASK_RTMP_INITIALIZATION_FAILURE));
                } else {
                    // onConnectedTask is run once and then cleared; it must be set before init,
                    // because a null here throws.
                    rtmpMuxer.onConnectedTask.run();
                    rtmpMuxer.onConnectedTask = null;
                    rtmpMuxer.onPacketsReady();
                }
                break;
            case MUXER_TASK_RTMP_INITIALIZATION_FAILURE:
                final RtmpMuxer rtmpMuxer1 = (RtmpMuxer) muxer;
                if (rtmpMuxer1.listener != null) {
                    rtmpMuxer1.listener.onMediaMuxerError(rtmpMuxer1, new Exception("Failed to connect to the RTMP destination"));
                }
                break;
            default:
                // Free space check
                final MpegMuxer mpegMuxer = (MpegMuxer) muxer;
                // Fires only when the configured minimum exceeds the current free space, and the
                // result code passed on depends on the backup flag.
                if (mpegMuxer.captureConfig.getVideo().getMinFreeSpace() > DeviceUtils.getFreeSpace()) {
                    if (mpegMuxer.backup) {
                        mpegMuxer.sendResultMessage(null, 7);
                    } else {
                        mpegMuxer.sendResultMessage(null, 6);
                    }
                }

                break;
        }
    }
}
