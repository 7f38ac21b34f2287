package unnamed;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.destination.RtmpDestinations;
import com.software.illusions.unlimited.filmit.model.overlay.Overlays;
import com.software.illusions.unlimited.filmit.model.overlay.Scenarios;

import java.util.ArrayList;

/**
 * App-wide load and save actions, selected by code:
 * 2 after init: start loading overlays, scenarios and RTMP destinations;
 * 5 load overlays; 8 load scenarios; 10 load RTMP destinations;
 * 6 save RTMP destinations; 7 save scenarios; 9 save overlays; 11 save settings.
 * The loads run on the app executor, replace the session's list (which was created in the loading
 * state) and notify the registered DataLoadListeners on the main thread.
 */
public final class ActionRunnable implements Runnable
{
    public final int code;

    public ActionRunnable(int code)
    {
        this.code = code;
    }

    @Override
    public void run()
    {
        FilmItApp app = FilmItApp.getInstance();
        switch (code)
        {
            case 2:
            {
                FilmItApp.fetchOverlays();
                FilmItApp.fetchScenarios();
                FilmItApp.fetchRtmpDestinations();
                break;
            }
            case 5:
            {
                Overlays overlays = app.overlaysController.get();
                overlays.onLoaded();
                FilmItApp.getSession().setOverlays(overlays);
                FilmItApp.runOnMainThread(new ActionRunnable(12));
                break;
            }
            case 6:
            {
                app.rtmpDestinationsController.put(FilmItApp.getSession().getRtmpDestinations());
                break;
            }
            case 7:
            {
                app.scenariosController.put(FilmItApp.getSession().getScenarios());
                break;
            }
            case 8:
            {
                Scenarios scenarios = app.scenariosController.get();
                scenarios.onLoaded();
                FilmItApp.getSession().setScenarios(scenarios);
                FilmItApp.runOnMainThread(new ActionRunnable(13));
                break;
            }
            case 9:
            {
                app.overlaysController.put(FilmItApp.getSession().getOverlays());
                break;
            }
            case 10:
            {
                RtmpDestinations destinations = app.rtmpDestinationsController.get();
                destinations.onLoaded();
                FilmItApp.getSession().setRtmpDestinations(destinations);
                FilmItApp.runOnMainThread(new ActionRunnable(14));
                break;
            }
            case 11:
            {
                FilmItApp.saveSettings();
                break;
            }
            case 12:
            {
                // Copied, since a listener may unregister itself while being notified.
                for (FilmItApp.DataLoadListener listener : new ArrayList<>(app.getOverlaysListeners()))
                {
                    listener.onDataLoaded();
                }
                break;
            }
            case 13:
            {
                FilmItApp.DataLoadListener listener = app.getScenarioListener();
                if (listener != null)
                {
                    listener.onDataLoaded();
                }
                break;
            }
            case 14:
            {
                FilmItApp.DataLoadListener listener = app.getRtmpDestinationsListener();
                if (listener != null)
                {
                    listener.onDataLoaded();
                }
                break;
            }
        }
    }
}
