/*
 * Renders one page of a PDF document, opened from a content URI, into a bitmap overlay. Page
 * changes are requested through requestedPage and take effect only in prepareNextFrame, which
 * copies the request into page and queues a HudHideRunnable. getPageBitmap then renders whatever
 * page holds.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.software.illusions.unlimited.filmit.FilmItApp;

import lombok.Getter;
import lombok.Setter;

import unnamed.CameraLog;
import unnamed.HudHideRunnable;

public class OverlayPdf extends OverlayImage {

    public static final int MIN_PAGE = 1;
    /**
     * Equals 0, the first index PdfRenderer.openPage accepts.
     */
    public static final int START_PAGE = MIN_PAGE - 1;
    public static final int PAGE_STEP = 1;

    @Getter @Setter protected String documentUri;
    /**
     * Transient, so Gson skips it when saving, and copy() does not carry it over either.
     */
    @Getter @Setter private transient int page;
    @Getter @Setter private int pages;
    @Getter @Setter private transient int requestedPage;

    public Overlay copy(final OverlayPdf overlay) {
        super.copy(overlay);

        overlay.setDocumentUri(getDocumentUri());
        overlay.setPages(getPages());

        return overlay;
    }

    /**
     * Load page bitmap
     * @return Page bitmap
     */
    public Bitmap getPageBitmap() {
        // Stays null if opening fails; if rendering fails after allocation, the unrendered bitmap
        // is returned.
        Bitmap bitmap = null;

        // The resources close in reverse order, so the page closes before its renderer and the
        // renderer before the descriptor.
        try (final ParcelFileDescriptor parcelFileDescriptor =
                     FilmItApp.getInstance().getContentResolver().openFileDescriptor(Uri.parse(documentUri), "r");
             final PdfRenderer renderer = new PdfRenderer(parcelFileDescriptor);
             final PdfRenderer.Page currentPage = renderer.openPage(page)) {

            bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);

            // White fill comes first because render only draws page content onto the bitmap, which
            // would otherwise keep a transparent background.
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (final Exception e) {
            CameraLog.logException(e);
        }

        return bitmap;
    }

    @Override
    public void prepareNextFrame(final boolean allowPreparePush) {
        // Acts only when a different page was requested; repeat calls with the same request do
        // nothing.
        if (requestedPage != page) {
            page = requestedPage;

            FilmItApp.runAsync(new HudHideRunnable(this, 5));
        }
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();

        page = START_PAGE;
        requestedPage = START_PAGE;
    }
}
