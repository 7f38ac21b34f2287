/*
 * Runnable that handles a media Uri for VideoProductionFragment, with the step picked by actionId.
 * Step 0 clears the promotion and rate-us handlers. It then either returns the Uri to an external
 * capture caller or opens it in MediaPlayerFragment, and falls back to step 2 through
 * FilmItApp.runAsync when the player feature is off. Steps 1 and 2 build a gallery intent and post
 * an IntentLaunchTask whose code records whether any activity can handle it. Any other value
 * passes the Uri to the preview renderer's photo capture.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Intent;
import android.net.Uri;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.utils.FileUtils;

import unnamed.IntentLaunchTask;

public final class MediaUriTask implements Runnable {
    public final int actionId;
    public final VideoProductionFragment fragment;
    public final Uri uri;

    public MediaUriTask(VideoProductionFragment fragment, Uri uri, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                if (fragment.hasActivity()) {
                    fragment.promotionHandler.removeCallbacksAndMessages(null);
                    fragment.rateUsHandler.removeCallbacksAndMessages(null);

                    // The casts require the attached activity to be a VideoProductionActivity.
                    if (fragment.hasActivity() && ((VideoProductionActivity) fragment.getAttachedActivity()).isExternalVideoCapture()) {
                        ((VideoProductionActivity) fragment.getAttachedActivity()).sendExternalVideoCaptureResult(uri);

                    } else {
                        if (fragment.isFeatureEnabled(PurchaseFragment.Feature.VIDEO_PLAYER)) {
                            fragment.addChildFragment(MediaPlayerFragment.newInstance(uri.toString()).addRevealPoint(fragment.cameraPreview));
                        } else {
                            // Step 2 builds its intent where runAsync runs it, then posts the
                            // launch back through mainThreadHandler.
                            FilmItApp.runAsync(new MediaUriTask(fragment, uri, 2));
                        }
                    }
                }

                break;
            }
            case 1: {
                // Step 1 converts the Uri with getExternalUri before building the intent, while
                // step 2 uses the Uri as given and passes true instead of false.
                Uri contentUri = FileUtils.getExternalUri(fragment.getContext(), uri, false);
                Intent openVideoGalleryIntent = FileUtils.getOpenMediaInGallery(contentUri, false);

                // resolveActivity returns null when no installed activity handles the intent, so
                // codes 0 and 1 tell IntentLaunchTask which case it is in.
                if (fragment.hasActivity() && openVideoGalleryIntent.resolveActivity(fragment.getAttachedActivity().getPackageManager()) != null) {
                    fragment.mainThreadHandler.post(new IntentLaunchTask(fragment, openVideoGalleryIntent, 0));
                } else {
                    fragment.mainThreadHandler.post(new IntentLaunchTask(fragment, openVideoGalleryIntent, 1));
                }

                break;
            }
            case 2: {
                if (fragment.hasActivity()) {
                    Intent openInGalleryIntent = FileUtils.getOpenMediaInGallery(uri, true);

                    if (fragment.hasActivity() && openInGalleryIntent.resolveActivity(fragment.getAttachedActivity().getPackageManager()) != null) {
                        fragment.mainThreadHandler.post(new IntentLaunchTask(fragment, openInGalleryIntent, 2));
                    } else {
                        fragment.mainThreadHandler.post(new IntentLaunchTask(fragment, openInGalleryIntent, 3));
                    }
                }
                break;
            }

            // Any code above 2 lands here, such as the 3 that VideoProductionTask posts once a
            // photo Uri exists.
            default: {
                if (fragment.previewRenderer != null) {
                    fragment.previewRenderer.takePhotoOpenGl(uri);
                }
                break;
            }
        }
    }
}
