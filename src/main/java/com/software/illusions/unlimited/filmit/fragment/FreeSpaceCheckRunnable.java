/*
 * Decides, just before recording, whether to start it or show a notice that the disk has no free
 * space. The video config's minimum free space is compared with the space given at construction.
 * When the minimum is at least that value, an OK-only dialog is shown. Otherwise recording starts.
 */
package com.software.illusions.unlimited.filmit.fragment;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public final class FreeSpaceCheckRunnable implements Runnable {

    public final VideoProductionFragment fragment;
    public final long requiredSpace;


    public FreeSpaceCheckRunnable(VideoProductionFragment fragment, long requiredSpace) {
        this.fragment = fragment;
        this.requiredSpace = requiredSpace;
    }


    @Override
    public void run() {
        VideoProductionFragment fragment = this.fragment;
        long minFreeSpace = fragment.captureConfig.getVideo().getMinFreeSpace();
        // Example: minimum 500 and requiredSpace 400 shows the dialog; minimum 300 and
        // requiredSpace 400 starts recording.
        if (minFreeSpace >= requiredSpace) {
            DialogFragment dialog = DialogFragment.newInstance(
                    ResourcesUtils.getString(R.string.no_free_space_on_disk_title),
                    ResourcesUtils.getString(R.string.no_free_space_on_disk_description),
                    ResourcesUtils.getString(R.string.ok),
                    false, false);
            // The listener's onOk is empty, so closing the dialog does nothing else and recording
            // is not started.
            dialog.show(fragment, new DialogFragment.Listener() {
                @Override
                public void onOk() {
                }
            });
        } else {
            fragment.startRecording();
        }
    }
}
