/*
 * Performs one overlay graphic job picked by kind: loading it, growing it until it covers the
 * output resolution, or rebuilding a scoreboard image. The scoreboard path renders the bitmap here
 * and posts an ImageUpdateTask of kind 2 to the drawing thread to apply it.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;

import com.software.illusions.unlimited.filmit.utils.MathUtils;

/** Runs overlay graphic work selected by kind. */
public final class GraphicUpdateTask implements Runnable {

    public final OverlayGraphic graphic;
    public final int kind;

    public GraphicUpdateTask(OverlayGraphic graphic, int kind) {
        this.kind = kind;
        this.graphic = graphic;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // Loads only when the texture id is exactly 0; any other id, including -1, skips
                // loading.
                if (graphic.overlayTextureId != -1 && graphic.overlayTextureId == 0)
                    graphic.load();
            }
            case 1 -> {
                float currentSize = graphic.getSize();

                // A graphic that already covers the resolution is left unchanged, because the
                // arrow switch does not fall through.
                if (!graphic.coversResolution()) {
                    graphic.setMarginX(0);
                    graphic.setMarginY(0);
                    graphic.setPosition(OverlayGraphic.Positions.CENTER.ordinal());
                    graphic.setRotation(0);

                    // Grow the graphic step by step until it covers the resolution
                    do {
                        // Each pass adds 0.01 and rounds to two places (1.00 becomes 1.01). It
                        // then refreshes the configuration so that coversResolution sees the new
                        // size.
                        currentSize += .01f;
                        graphic.setSize(MathUtils.round(currentSize, 2));

                        graphic.updateConfiguration(
                                graphic.resolution, graphic.portraitOrientation);

                    } while (!graphic.coversResolution());

                    return;
                }
            }
            default -> {
                // Any kind other than 0 or 1 needs an OverlayScoreboard, or this cast throws
                // ClassCastException.
                OverlayScoreboard scoreboard = (OverlayScoreboard) graphic;
                scoreboard.toTable();
                Bitmap table = scoreboard.renderText(scoreboard.resolution);
                scoreboard.runOnDrawingThread(
                        new ImageUpdateTask(scoreboard, table, 2));
            }
        }
    }
}
