/*
 * Video overlay that plays a replay clip at full size and muted, with a fresh random id, and
 * notifies a listener once it is torn down. Unconfiguring removes the overlay, which queues a
 * HudHideRunnable with the clip's URI before the parent removal, then fires onReplayCompleted.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.UUID;

import lombok.Setter;

import unnamed.HudHideRunnable;

public class OverlayReplay extends OverlayVideo {

    @Setter public ReplayListener replayListener;

    public OverlayReplay() {
        resetToDefaults();

        setId(UUID.randomUUID().toString());
        setTitle(ResourcesUtils.getString(R.string.replay));
        setType(Type.VIDEO.ordinal());
        setVisible(true);

        setVolume(0);
        setSize(1f);

        startOpenCameraTransition();
    }

    @Override
    public void remove() {
        // Read before super.remove() so the queued task gets the URI held at that point.
        final String uri = videoUri;

        FilmItApp.runAsync(new HudHideRunnable(uri, 6));

        super.remove();
    }

    @Override
    public String getExtension() {
        return ".mp4";
    }

    @Override
    public void unconfigure() {
        super.unconfigure();

        remove();

        // Cleared after firing so a repeated unconfigure does not notify twice.
        if(null != replayListener) {
            replayListener.onReplayCompleted();
            replayListener = null;
        }
    }

    /**
     * Replay listener interface
     */
    public interface ReplayListener {

        /**
         * Replay ended method
         */
        void onReplayCompleted();
    }
}
