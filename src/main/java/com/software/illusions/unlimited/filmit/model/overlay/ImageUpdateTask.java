/*
 * Swaps a new bitmap into an image overlay and refreshes its layout for the overlay's current
 * resolution and orientation. Kind only decides which overlay subtype the image is cast to, and
 * every branch makes the same two calls in the same order.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;

/** Applies a rendered bitmap to an image overlay, selected by kind. */
public final class ImageUpdateTask implements Runnable {

    public final OverlayImage image;
    public final Bitmap bitmap;
    public final int kind;

    public ImageUpdateTask(
            OverlayImage image, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.image = image;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                image.update(bitmap, true);
                image.updateConfiguration(image.resolution, image.portraitOrientation);
            }
            case 1 -> {
                // Kind 1 requires an OverlayPdf; any other subtype throws ClassCastException.
                OverlayPdf pdfItem = (OverlayPdf) image;
                pdfItem.update(bitmap, true);
                pdfItem.updateConfiguration(
                        pdfItem.resolution, pdfItem.portraitOrientation);
            }
            case 2 -> {
                // Kind 2, the kind GraphicUpdateTask posts, requires an OverlayScoreboard.
                OverlayScoreboard scoreBoard = (OverlayScoreboard) image;
                scoreBoard.update(bitmap, true);
                scoreBoard.updateConfiguration(
                        scoreBoard.resolution, scoreBoard.portraitOrientation);
            }
            default -> {
                // Every other kind requires an OverlayTimer.
                OverlayTimer timer = (OverlayTimer) image;
                timer.update(bitmap, true);

                timer.updateConfiguration(
                        timer.resolution, timer.portraitOrientation);
            }
        }
    }
}
