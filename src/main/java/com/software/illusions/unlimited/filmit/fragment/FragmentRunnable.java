/*
 * Runs one of nine fragment follow-up actions, picked by an integer code, against an untyped
 * target. FragmentTask posts one of these with code 0 to a main-thread handler after reading an
 * audio file. Several branches post further runnables to a fragment's mainThreadHandler
 * themselves, so work is chained across threads. The target must be of the class that the chosen
 * code casts it to, or run fails with ClassCastException.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.CameraEventRunnable;
import unnamed.DelayedTask;
import unnamed.AsyncLoadTask;
import unnamed.InfoMessageAnimatorEndListener;

// Runs the action selected by type on target
public final class FragmentRunnable implements Runnable {

    /**
     * Selects the branch in run. Codes 0 to 7 have their own actions, and every other value, not
     * just 8, falls to the ViewImageFragment branch.
     */
    public final int type;
    /**
     * Object the branch acts on, and its class must match type. For example, code 4 needs a
     * ToneCurveOpener and code 6 a RationaleDialogListener, not a fragment.
     */
    public final Object target;

    // region Constructor
    public FragmentRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }
    // endregion

    @Override
    public final void run() {
        switch(this.type) {
            case 0: {
                // Finishes audio overlay loading by swapping the spinner back for the add-content
                // item, then hands the overlay to the listener.
                AddAudioOverlayFragment outer = (AddAudioOverlayFragment) this.target;
                ViewUtils.visible(false, outer.progressBar);
                ViewUtils.visible(true, outer.addContentItem);
                outer.listener.onOverlayChanged(outer.overlay);
                break;
            }
            case 1: {
                AddVideoOverlayFragment outer = (AddVideoOverlayFragment) this.target;
                // Failure path for attaching a video: clears the loading flag, shows the
                // attach-video error and restores the add-content item in place of the spinner.
                outer.loading = false;
                outer.showErrorDialog(R.string.error_attach_video, false);
                ViewUtils.visible(false, outer.progressBar);
                ViewUtils.visible(true, outer.addContentItem);
                break;
            }
            case 2: {
                CropImageFragment outer = (CropImageFragment) this.target;
                // The progress dialog may not exist, so it is dismissed only when present. The
                // load-failure dialog is then shown, and its result goes to a
                // CropImageLoadFailedListener.
                if(outer.progressDialog != null) {
                    outer.progressDialog.dismiss();
                }

                DialogFragment.newInstance(ResourcesUtils.getString(R.string.error),
                        ResourcesUtils.getString(R.string.failed_to_load), ResourcesUtils.getString(R.string.ok), false, false).show(outer, (new CropImageLoadFailedListener(outer)));
                break;
            }
            case 3: {
                FiltersFragment outer = (FiltersFragment) this.target;
                // Posts DelayedTask code 20 to the main thread first, then continues the capture
                // on whatever thread is running this.
                outer.mainThreadHandler.post(new DelayedTask(outer, 20));

                Uri photoFileUri = FileUtils.getPhotoFileUri();
                // With no photo file URI there is nowhere to write, so the capture is stopped
                // instead of loaded.
                if(photoFileUri == null) {
                    outer.photoButton.stopPhotoCapture(null, false);
                } else {
                    if(outer.getSettings().getUiSettings().isDelayPhoto()) {
                        // With delayed photo on, this blocks the running thread for
                        // ONE_SECOND_MILLIS. An interrupt is only printed, and the load still goes
                        // ahead.
                        try {
                            Thread.sleep(FiltersFragment.ONE_SECOND_MILLIS);
                        } catch(InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Hands the photo file URI to AsyncLoadTask code 19 on the main thread.
                    outer.mainThreadHandler.post(new AsyncLoadTask(19, outer, photoFileUri));
                }

                break;
            }
            case 4: {
                ToneCurveOpener listener = (ToneCurveOpener) this.target;
                // Opens the tone curve editor as a child of the image settings fragment, revealed
                // from colorSpaceItem. Edits go back through a ToneCurveEditListener that wraps
                // the opener.
                AnimationFragment colorSpace = ToneCurveFragment.newInstance(new ToneCurveEditListener(listener));
                ImageSettingsFragment imageSettingsFragment = listener.fragment;
                View colorSpaceItem = imageSettingsFragment.colorSpaceItem;

                imageSettingsFragment.addChildFragment(colorSpace.addRevealPoint(colorSpaceItem));
                break;
            }
            case 5: {
                OverlaysFragment outer = ((OverlaysFragment) this.target);
                ArrayList resourcesToUpload = new ArrayList<>();

                String serializedOverlays = FilmItApp.getGson().toJson(outer.getSession().getOverlays());
                // One timestamp is taken so that the overlays and scenarios backups carry the same
                // suffix, giving names such as overlays_backup_<stamp>.txt.
                String timestamp = DateFormat.format("yyyy-MM-dd_HH:mm:ss", Calendar.getInstance()).toString();

                // Each session list is serialised to JSON with the app's Gson and saved as a text
                // file. The saveTextFile results are collected in order, overlays first.
                resourcesToUpload.add(outer.saveTextFile("overlays_backup_" + timestamp + ".txt", serializedOverlays));

                String serializedScenarios = FilmItApp.getGson().toJson(outer.getSession().getScenarios());

                resourcesToUpload.add(outer.saveTextFile("scenarios_backup_" + timestamp + ".txt", serializedScenarios));

                // The two collected results go to CameraEventRunnable code 1 on the main thread.
                outer.mainThreadHandler.post(new CameraEventRunnable(1, outer, resourcesToUpload));
                break;
            }
            case 6: {
                // The target is the rationale listener, not the fragment. Permissions are
                // requested only while an activity is attached, using request code 1.
                PermissionsFragment outer = ((RationaleDialogListener) this.target).fragment;
                if(outer.hasActivity()) {
                    ActivityCompat.requestPermissions(outer.getAttachedActivity(), outer.getRequiredPermissions(), 1);
                }
                break;
            }
            case 7: {
                InfoMessageAnimatorListener listener = (InfoMessageAnimatorListener) this.target;
                // Slides the info message view back to INFO_MESSAGE_INITIAL_Y over 330 ms and
                // attaches an end listener that wraps the same animator listener.
                AnimationUtils.startVerticalTranslationAnimation(listener.fragment.infoMessageView, 330L, UiFragment.INFO_MESSAGE_INITIAL_Y).addListener(new InfoMessageAnimatorEndListener(listener));
                break;
            }
            default: {
                // Same failure handling as code 2, but for ViewImageFragment and with its own
                // failure listener.
                ViewImageFragment outer = (ViewImageFragment) this.target;
                if(outer.progressDialog != null) {
                    outer.progressDialog.dismiss();
                }
                DialogFragment.newInstance(ResourcesUtils.getString(R.string.error),
                        ResourcesUtils.getString(R.string.failed_to_load), ResourcesUtils.getString(R.string.ok), false, false).show(outer, (new ViewImageLoadFailedListener(outer)));
                break;
            }
        }
    }
}
