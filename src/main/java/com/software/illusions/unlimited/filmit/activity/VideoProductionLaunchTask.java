/*
 * Finishes launching the production screen: if the activity's container is already gone it
 * unregisters and resets the production layout; otherwise it runs the focus-gained path, starts
 * VideoProductionFragment in place of the container's content without back stack, and releases the
 * orientation lock.
 */
package com.software.illusions.unlimited.filmit.activity;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;

public final class VideoProductionLaunchTask implements Runnable
{
    public final VideoProductionActivity activity;

    public VideoProductionLaunchTask(VideoProductionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        UiActivity uiActivity = this.activity;
        // The container is nulled in onDestroy, so null here means the activity was destroyed
        // before this task ran.
        if(uiActivity.mainContentContainer == null)
        {
            FilmItApp.getLayoutViewManager().unregisterView(R.layout.fr_video_production);
            FilmItApp.getLayoutViewManager().reset();
        }
        else
        {
            uiActivity.onWindowFocusChanged(true);
            uiActivity.startFragment(VideoProductionFragment.newInstance(), false);
            uiActivity.unlockOrientation();
        }
    }
}
