/*
 * Loads a PDF picked for an AddPdfOverlayFragment in two steps chosen by actionId. Step 0 opens
 * the Uri through the content resolver, renders the first page onto a white bitmap, saves it as
 * the overlay image and records the page count. It then posts the next step to the main-thread
 * handler whether or not rendering worked. Any other value hides the progress bar, shows the
 * add-content item, stores the document Uri on the overlay, tells the listener, clears the loading
 * flag and handles the content selection.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayPdf;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import unnamed.CameraLog;

public final class PdfOverlayTask implements Runnable {
    public final int actionId;
    public final AddPdfOverlayFragment fragment;
    public final Uri uri;

    public PdfOverlayTask(AddPdfOverlayFragment fragment, Uri uri, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void run() {
        Uri uri = this.uri;
        AddPdfOverlayFragment fragment = this.fragment;
        switch (actionId) {
            case 0: {
                ParcelFileDescriptor parcelFileDescriptor = null;
                PdfRenderer renderer = null;
                PdfRenderer.Page pdfPage = null;
                try {
                    parcelFileDescriptor = FilmItApp.getInstance().getContentResolver().openFileDescriptor(uri, "r");
                    renderer = new PdfRenderer(parcelFileDescriptor);

                    pdfPage = renderer.openPage(0);
                    // The bitmap takes the page size in points one to one, so a 612 x 792 page
                    // gives a 612 x 792 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    // A new ARGB_8888 bitmap is transparent, so it is filled white first to give
                    // the page an opaque background.
                    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

                    // A null clip and a null transform draw the whole page scaled to the bitmap.
                    pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ((OverlayPdf) fragment.overlay).setImageUri(AddOverlayFragment.saveBitmap(bitmap, (OverlayPdf) fragment.overlay).toString());
                    ((OverlayPdf) fragment.overlay).setPages(renderer.getPageCount());

                } catch (Exception e) {
                    CameraLog.logException(e);
                } finally {
                    // Each resource is closed only if it was created, in reverse order of opening,
                    // and a failure while closing is only logged.
                    try {
                        if (pdfPage != null) pdfPage.close();
                        if (renderer != null) renderer.close();
                        if (parcelFileDescriptor != null) parcelFileDescriptor.close();
                    } catch (Exception e) {
                        CameraLog.logException(e);
                    }
                }
                // The post sits after the finally block, so the UI step runs even when opening or
                // rendering threw; in that case the overlay may lack a new image or page count.
                fragment.mainThreadHandler.post(new PdfOverlayTask(fragment, uri, 1));

                break;
            }
            default: {
                ViewUtils.visible(false, fragment.progressBar);
                ViewUtils.visible(true, fragment.addContentItem);
                ((OverlayPdf) fragment.overlay).setDocumentUri(uri.toString());
                fragment.listener.onOverlayChanged((OverlayPdf) fragment.overlay);
                fragment.loading = false;
                fragment.handlePickContentSelection();

                break;
            }
        }
    }
}
