/*
 * An RtmpMuxer that adds nothing of its own; its constructor passes the config and listener
 * straight to RtmpMuxer.
 */
package com.software.illusions.unlimited.filmit.sender;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

public class StudioMuxer extends RtmpMuxer {

    public StudioMuxer(final CaptureConfig captureConfig, final Listener listener) {
        super(captureConfig, listener);
    }
}
