package unnamed;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.activity.VideoProductionLaunchTask;

/**
 * Work of an activity that runs on FilmItApp's executor. Code 0: the settings are loaded off the
 * main thread, then the main screen is started on it by VideoProductionLaunchTask.
 */
public final class ActivityRunnable implements Runnable {

    public final VideoProductionActivity activity;
    public final int code;

    public ActivityRunnable(VideoProductionActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                FilmItApp.getSettings();
                activity.runOnUiThread(new VideoProductionLaunchTask(activity));
                break;
        }
    }
}
