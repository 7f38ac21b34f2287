package unnamed;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

/**
 * Main-thread follow-ups of the capture screen, chosen by code. 0 closes the camera picker after a
 * source was chosen, 13 reports a replay whose thumbnail could not be made, 16 shows a photo as
 * being taken on the photo controls (the secondary one only in capture mode 1).
 */
public final class CameraSwitchCallback implements Runnable {
    public final int code;
    public final VideoProductionFragment fragment;

    public CameraSwitchCallback(VideoProductionFragment fragment, int code) {
        this.code = code;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        VideoProductionFragment fragment = this.fragment;
        switch (code) {
            case 0:
                ViewUtils.gone(fragment.cameraSelectorLayout);
                break;
            case 13:
                if (fragment.hasActivity()) {
                    fragment.showInfoMessage(ResourcesUtils.getString(R.string.failed_to_load), null);
                }
                break;
            case 16:
                fragment.photoCaptureControl.startPhotoCapture();
                if (fragment.captureMode == 1) {
                    fragment.secondaryPhotoCaptureControl.startPhotoCapture();
                }
                break;
        }
    }
}
