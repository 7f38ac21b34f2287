package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;

import java.util.UUID;

/**
 * A blurred still of the preview laid over the whole frame while the camera changes. It is built
 * from a small snapshot, which is softened once more and stretched to the frame when drawn. It
 * starts hidden and fades in on the first frames.
 */
public class OverlayFullscreenBlur extends OverlayGraphic {

    public static final int BLUR_PASSES = 3;

    public final transient Bitmap bitmap;

    public OverlayFullscreenBlur(Bitmap snapshot) {
        this.resetToDefaults();
        this.setId(UUID.randomUUID().toString());
        this.bitmap = snapshot == null ? null : blur(snapshot, BLUR_PASSES);
        visible = false;
        changeVisibility(true);
    }

    /**
     * Box blur over the 3x3 neighbourhood, repeated passes times. The snapshot is tiny, so this is
     * cheap enough for the main thread.
     */
    public static Bitmap blur(Bitmap source, int passes) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] out = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < passes; pass++) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int r = 0, g = 0, b = 0, count = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        int yy = y + dy;
                        if (yy < 0 || yy >= height) continue;
                        for (int dx = -1; dx <= 1; dx++) {
                            int xx = x + dx;
                            if (xx < 0 || xx >= width) continue;
                            int c = pixels[yy * width + xx];
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            count++;
                        }
                    }
                    out[y * width + x] = 0xff000000 | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                }
            }
            int[] swap = pixels;
            pixels = out;
            out = swap;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The blur always covers the whole frame.
     */
    @Override
    public float getSize() {
        return 1;
    }

    /**
     * The texture comes from the snapshot, not from a file. Runs on the drawing thread from the
     * first draw.
     */
    @Override
    public void load() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        load(bitmap, false);
        if (resolution != null) {
            updateConfiguration(resolution, portraitOrientation);
        }
    }
}
