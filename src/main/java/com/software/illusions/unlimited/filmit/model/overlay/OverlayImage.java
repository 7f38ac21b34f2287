/*
 * Image overlay whose texture comes from imageUri and can be replaced frame by frame.
 * prepareNextFrame either steps through uris on a timer for a slide show or, for a GIF, decodes
 * the Movie once and renders frames at most every 40 ms. Decoding and rendering run through
 * FilmItApp.runAsync. Results come back through runOnDrawingThread and postFrame, where
 * ImageUpdateTask swaps the texture. framePending allows at most one frame in flight.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;

import java.io.InputStream;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * Overlay drawn from an image file. Several picked images make a slide show that switches every
 * slideDuration seconds, and a GIF file is played frame by frame.
 */
public class OverlayImage extends OverlayGraphic {

    /**
     * Seconds per slide, multiplied by 1000 for the millisecond comparison.
     */
    public static final float SLIDE_DURATION_DEFAULT = 3f;

    /**
     * Minimum gap between rendered GIF frames, so no more than 25 a second whatever the file's own
     * rate.
     */
    private static final int GIF_FRAME_INTERVAL_MS = 40;

    @Getter
    @Setter
    protected String imageUri;
    /**
     * The images of a slide show in the picked order. Empty for a single image.
     */
    protected ArrayList<String> uris = new ArrayList<>();
    @Getter
    @Setter
    protected float slideDuration = SLIDE_DURATION_DEFAULT;
    @Getter
    @Setter
    protected boolean chromaKey;
    @Getter
    @Setter
    protected boolean gifAnimation;

    /**
     * Transient playback state; a slideStartTime of 0 means the slide clock has not started, and
     * clearUris resets both.
     */
    private transient int slideIndex;
    private transient long slideStartTime;
    /**
     * volatile because background tasks and the drawing-thread callbacks both touch these.
     */
    private transient volatile boolean framePending;
    private transient volatile Movie movie;
    private transient volatile boolean movieRequested;
    private transient long movieStartTime;
    private transient long lastGifFrameTime;

    /**
     * uris gets a new list so the two overlays do not share one; the transient playback state is
     * not copied.
     */
    public OverlayImage copy(OverlayImage dest) {
        super.copy(dest);
        dest.imageUri = imageUri;
        dest.uris = new ArrayList<>(uris);
        dest.slideDuration = slideDuration;
        dest.chromaKey = chromaKey;
        dest.gifAnimation = gifAnimation;
        return dest;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imageUri);
    }

    public void addUri(Uri uri) {
        uris.add(uri.toString());
    }

    public void clearUris() {
        uris.clear();
        slideIndex = 0;
        slideStartTime = 0;
    }

    public boolean isSlideShow() {
        return uris.size() > 1;
    }

    @Override
    public String getTextureUri() {
        return imageUri;
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        slideDuration = SLIDE_DURATION_DEFAULT;
        chromaKey = false;
    }

    @Override
    public void unload() {
        super.unload();
        // Clearing movieRequested also makes a decode still in progress drop its result, since the
        // callback checks the flag.
        movie = null;
        movieRequested = false;
    }

    @Override
    public void prepareNextFrame(boolean recording) {
        super.prepareNextFrame(recording);
        // Skips the frame while a bitmap is still being produced or before the texture is loaded.
        if (framePending || !isLoaded()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (isSlideShow()) {
            // The first frame starts the clock; each slide then stays for slideDuration seconds.
            if (slideStartTime == 0) {
                slideStartTime = now;
            } else if (now - slideStartTime >= (long) (slideDuration * 1000)) {
                slideStartTime = now;
                // Wraps after the last image: three images play 0, 1, 2, 0.
                slideIndex = (slideIndex + 1) % uris.size();
                String uri = uris.get(slideIndex);
                framePending = true;
                // postFrame clears framePending afterwards, also when the bitmap fails to load.
                FilmItApp.runAsync(() -> postFrame(TextureUtils.loadBitmap(Uri.parse(uri))));
            }
        } else if (gifAnimation && hasImage()) {
            if (movie == null) {
                // The decode is requested once; if it yields null, movie stays null and no retry
                // happens until unload clears the flag.
                if (!movieRequested) {
                    movieRequested = true;
                    String uri = imageUri;
                    FilmItApp.runAsync(() -> {
                        Movie decoded = decodeMovie(uri);
                        runOnDrawingThread(() -> {
                            // The result is dropped if the overlay was unloaded or its image
                            // changed in the meantime.
                            if (movieRequested && uri.equals(imageUri)) {
                                movie = decoded;
                            }
                        });
                    });
                }
            } else if (now - lastGifFrameTime >= GIF_FRAME_INTERVAL_MS) {
                lastGifFrameTime = now;
                if (movieStartTime == 0) {
                    movieStartTime = now;
                }
                // Local copy so the task keeps this Movie even if unload clears the field.
                Movie gif = movie;
                // Position within the loop: 2500 ms after start with a 1000 ms GIF renders at 500
                // ms; a zero duration always shows time 0.
                int time = gif.duration() > 0 ? (int) ((now - movieStartTime) % gif.duration()) : 0;
                framePending = true;
                FilmItApp.runAsync(() -> postFrame(renderMovieFrame(gif, time)));
            }
        }
    }

    private void postFrame(Bitmap bitmap) {
        if (bitmap == null) {
            framePending = false;
            return;
        }
        runOnDrawingThread(() -> {
            // The bitmap is applied only while the texture is loaded, but framePending is cleared
            // either way so the next frame can be requested.
            if (isLoaded()) {
                new ImageUpdateTask(this, bitmap, 0).run();
            }
            framePending = false;
        });
    }

    private static Movie decodeMovie(String uri) {
        try (InputStream stream = FilmItApp.getInstance().getContentResolver().openInputStream(Uri.parse(uri))) {
            // A null stream, or any failure to open or decode, yields null.
            return stream == null ? null : Movie.decodeStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap renderMovieFrame(Movie movie, int time) {
        // A Movie with no size cannot be drawn, so null is returned and postFrame only clears
        // framePending.
        if (movie.width() <= 0 || movie.height() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.setTime(time);
        movie.draw(new Canvas(bitmap), 0, 0);
        return bitmap;
    }
}
