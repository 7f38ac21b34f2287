/*
 * Steps for a text overlay in AddTextOverlayFragment, chosen by actionId. Step 0 renders the text
 * to a bitmap and saves it as the overlay image. Step 1 renders too: when the overlay already has
 * an image or has no text and a drawing handler exists, it posts the bitmap there as FragmentTask
 * 4 and stops. Otherwise step 1 posts step 2 to the main thread, after saving the bitmap if the
 * overlay has text and no image. Step 2 reports the overlay as changed, and any other value
 * reports a configuration change.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;

public final class TextOverlayTask implements Runnable {
    public final int actionId;
    public final AddTextOverlayFragment fragment;

    public TextOverlayTask(AddTextOverlayFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                Bitmap textBitmap = ((OverlayText) fragment.overlay).renderText(false);
                Uri imageUri = AddOverlayFragment.saveBitmap(textBitmap, (OverlayText) fragment.overlay);
                ((OverlayText) fragment.overlay).setImageUri(imageUri.toString());
                break;
            }
            case 1: {
                Bitmap textBitmap = ((OverlayText) fragment.overlay).renderText(false);

                // If the listener or its drawing handler is missing here, the bitmap is neither
                // saved nor handed off, yet step 2 is still posted.
                if (((OverlayText) fragment.overlay).hasImage() || !((OverlayText) fragment.overlay).hasText()) {
                    Handler drawingHandler = fragment.listener != null ? fragment.listener.getDrawingHandler() : null;
                    if (drawingHandler != null) {
                        drawingHandler.post(new FragmentTask(4, fragment, textBitmap));
                        return;
                    }
                } else {
                    Uri imageUri = AddOverlayFragment.saveBitmap(textBitmap, (OverlayText) fragment.overlay);
                    ((OverlayText) fragment.overlay).setImageUri(imageUri.toString());
                }
                fragment.mainThreadHandler.post(new TextOverlayTask(fragment, 2));

                break;
            }
            case 2: {
                if (fragment.listener != null && ((OverlayText) fragment.overlay).hasText()) {
                    fragment.listener.onOverlayChanged(fragment.overlay);
                }
                break;
            }
            // Both reporting steps fire only when a listener is set and the overlay has text.
            default: {
                if (fragment.listener != null && ((OverlayText) fragment.overlay).hasText()) {
                    fragment.listener.onOverlayConfigurationChanged(fragment.overlay);
                }
                break;
            }
        }
    }
}
