/*
 * Applies a freshly rendered bitmap to a text overlay and recomputes its configuration for the
 * overlay's current resolution and orientation.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;

/** Applies a rendered bitmap to a text overlay, selected by kind. */
public final class TextUpdateTask implements Runnable {

    public final OverlayText text;
    public final Bitmap bitmap;
    public final int kind;

    public TextUpdateTask(OverlayText text, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.text = text;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                text.update(bitmap, true);
                text.updateConfiguration(text.resolution, text.portraitOrientation);
            }
            default -> {
                // Every kind other than 0 does the same update first, then calls
                // startOpenCameraTransition, so that call sees the new bitmap and layout.
                text.update(bitmap, true);
                text.updateConfiguration(text.resolution, text.portraitOrientation);
                text.startOpenCameraTransition();
            }
        }
    }
}
