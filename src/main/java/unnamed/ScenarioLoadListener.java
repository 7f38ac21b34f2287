/*
 * Holds one of three fragment types as a plain Object and picks the cast from the action code, so
 * each constructor call must pair a fragment with its matching action; any action above 1 is
 * treated as the overlays screen.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.AudioMixerFragment;
import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;

/**
 * Refreshes a screen once the data it waited for has loaded, on the main thread and only while
 * the screen still has its view: 0 rebuilds the audio mixer rows (scenarios), 1 the capture
 * destination rows (RTMP destinations), 2 restores the overlays screen's buttons (scenarios).
 */
public final class ScenarioLoadListener implements FilmItApp.DataLoadListener {
    public final int action;
    /**
     * Stored as Object; the cast in onDataLoaded relies on the action matching the fragment type,
     * and a mismatch would throw ClassCastException on the main thread.
     */
    public final Object fragment;

    public ScenarioLoadListener(AudioMixerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public ScenarioLoadListener(CaptureDestinationFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public ScenarioLoadListener(OverlaysFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onDataLoaded() {
        // Posting moves the refresh to the main thread whatever thread delivers the callback; a
        // new Handler on the main looper is made for each call.
        new Handler(Looper.getMainLooper()).post(() -> {
            switch (action) {
                case 0: {
                    AudioMixerFragment mixer = (AudioMixerFragment) fragment;
                    // Rebuilding needs both a view and an attached adapter; otherwise nothing
                    // happens.
                    if (mixer.getView() != null && mixer.recyclerView.getAdapter() != null) {
                        mixer.buildItems();
                    }
                    break;
                }
                case 1: {
                    CaptureDestinationFragment destinations = (CaptureDestinationFragment) fragment;
                    if (destinations.getView() != null && destinations.adapter != null) {
                        destinations.rebuildItems();
                    }
                    break;
                }
                default: {
                    OverlaysFragment overlays = (OverlaysFragment) fragment;
                    if (overlays.getView() != null) {
                        overlays.updateUi();
                    }
                    break;
                }
            }
        });
    }
}
