/*
 * Loads an image into an overlay in two steps. Step 0 loads the bitmap from the URI, saves it,
 * stores the saved URI on the overlay, then posts step 1 to the fragment's main-thread handler.
 * Step 1 hides the progress bar, shows the add-content item, notifies the listener, clears the
 * loading flag and hands off to the pick-content handling.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;
import android.net.Uri;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public final class ImageOverlayTask implements Runnable {

    public final int step;
    public final AddImageOverlayFragment fragment;
    public final Uri uri;

    public ImageOverlayTask(AddImageOverlayFragment fragment, Uri uri, int step){
        this.step = step;
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void run() {
        switch (step){
            case 0: {
                Bitmap bitmap = TextureUtils.loadBitmap(uri);
                // The overlay field is cast to OverlayImage, so this step works only when the
                // fragment's overlay is an image overlay.
                OverlayImage overlay = (OverlayImage)fragment.overlay;
                overlay.setImageUri(AddOverlayFragment.saveBitmap(bitmap, overlay).toString());
                // update ui on the main thread after the image is saved
                fragment.mainThreadHandler.post(new ImageOverlayTask(fragment, uri,1));
                break;
            }
            default: {
                ViewUtils.visible(false, fragment.progressBar);
                ViewUtils.visible(true, fragment.addContentItem);
                fragment.listener.onOverlayChanged(fragment.applyGifFlag(uri));
                fragment.loading = false;
                fragment.handlePickContentSelection();
                break;
            }
        }

    }
}
