/*
 * Runs the two stages of attaching a picked video to a video overlay, chosen by kind. Kind 0
 * builds a thumbnail from the video and saves it as the overlay's preview image. It then posts a
 * kind 1 instance of the same class to the fragment's main thread handler, or a FragmentRunnable
 * with kind 1 if no thumbnail was made. Kind 1, like any value other than 0, stores the video URI
 * on the overlay and, only when a listener is set, finishes loading and shows the add control
 * again.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public final class AddVideoOverlayRunnable implements Runnable {

    /**
     * 0 selects the thumbnail stage; every other value selects the finishing stage.
     */
    public final int kind;
    public final AddVideoOverlayFragment fragment;
    public final Uri uri;


    public AddVideoOverlayRunnable(AddVideoOverlayFragment fragment, Uri uri, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.uri = uri;
    }


    @Override
    public void run() {
        Uri uri = this.uri;
        AddVideoOverlayFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                Bitmap bitmap = null;
                // Without an attached activity no thumbnail is attempted, so bitmap stays null and
                // the failure branch below is taken.
                if (fragment.hasActivity()) {
                    // create a thumbnail from the overlay video
                    OverlayVideo overlay = (OverlayVideo) fragment.overlay;
                    bitmap = AddVideoOverlayFragment.createThumbnail(uri, overlay, fragment.getAttachedActivity());
                }

                if (bitmap != null) {
                    // create preview image file
                    OverlayImage overlay = (OverlayVideo) fragment.overlay;
                    // saveBitmap writes the thumbnail and returns a location, whose string form
                    // becomes the overlay's image URI before the finishing stage runs.
                    overlay.setImageUri(AddOverlayFragment.saveBitmap(bitmap, overlay).toString());

                    // finish on the main thread
                    fragment.mainThreadHandler.post(new AddVideoOverlayRunnable(fragment, uri, 1));
                } else {
                    // thumbnail could not be created
                    fragment.mainThreadHandler.post(new FragmentRunnable(fragment, 1));
                }
                break;

            // The video URI is set even when no listener is present, but loading state and views
            // are only changed inside the listener check.
            default:
                // set overlay video to the overlay object
                OverlayVideo overlay = (OverlayVideo) fragment.overlay;
                overlay.setVideoUri(uri.toString());

                AddOverlayFragment.Listener listener = fragment.listener;
                if (listener != null) {
                    // loading is cleared before the listener is told, so code run from
                    // onOverlayChanged sees loading as finished.
                    fragment.loading = false;
                    listener.onOverlayChanged(fragment.overlay);
                    ViewUtils.visible(false, fragment.progressBar);
                    ViewUtils.visible(true, fragment.addContentItem);

                    // process pending selection
                    fragment.handlePickContentSelection();
                }
                break;
        }
    }
}
