/*
 * Fills the fragment's PDF overlay from a picked document in two hops: a worker run of step 0
 * opens the uri, sets the overlay's document uri, page count and page from its first page, and
 * saves that page's bitmap as the overlay image. It then posts either step 1 or step 2 to the
 * fragment's mainThreadHandler. Both main-thread steps clear fragment.loading, hide the progress
 * bar and show the add-content item again. Step 1 then notifies the listener and continues the
 * pick handling, and step 2 shows the error dialog.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayPdf;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import unnamed.CameraLog;

/**
 * Loads a picked PDF. Step 0 (worker thread) counts the pages, renders the first one and saves it
 * as the overlay image; step 1 (main thread) reports the overlay, and any other step reports that
 * the document could not be read.
 */
public final class PickedContentTask implements Runnable {

    public final AddPdfOverlayFragment fragment;
    public final Uri uri;
    /**
     * Step 0 does the load and posts 1 on success or 2 on failure; 1 reports success and every
     * other value takes the default branch.
     */
    public final int step;

    public PickedContentTask(AddPdfOverlayFragment fragment, Uri uri, int step) {
        this.fragment = fragment;
        this.uri = uri;
        this.step = step;
    }

    @Override
    public void run() {
        switch (step) {
            case 0: {
                OverlayPdf overlay = (OverlayPdf) fragment.overlay;
                int pages = 0;
                // Try-with-resources closes both the descriptor and the renderer; any exception,
                // such as a uri that cannot be opened or a file that is not a PDF, is only logged
                // and leaves pages at 0.
                try (ParcelFileDescriptor descriptor = FilmItApp.getInstance().getContentResolver().openFileDescriptor(uri, "r");
                     PdfRenderer renderer = new PdfRenderer(descriptor)) {
                    pages = renderer.getPageCount();
                } catch (Exception e) {
                    CameraLog.logException(e);
                }
                Bitmap bitmap = null;
                // A document with zero pages, or one that failed to open, leaves the overlay
                // untouched and bitmap null, which ends in the failure post.
                if (pages > 0) {
                    overlay.setDocumentUri(uri.toString());
                    overlay.setPages(pages);
                    overlay.setPage(OverlayPdf.START_PAGE);
                    overlay.setRequestedPage(OverlayPdf.START_PAGE);
                    bitmap = overlay.getPageBitmap();
                }
                // Step 1 is posted only when a bitmap exists and saving it gave a uri; the break
                // skips the failure post below.
                if (bitmap != null) {
                    Uri imageUri = AddOverlayFragment.saveBitmap(bitmap, overlay);
                    if (imageUri != null) {
                        overlay.setImageUri(imageUri.toString());
                        fragment.mainThreadHandler.post(new PickedContentTask(fragment, uri, 1));
                        break;
                    }
                }
                fragment.mainThreadHandler.post(new PickedContentTask(fragment, uri, 2));
                break;
            }
            case 1: {
                fragment.loading = false;
                ViewUtils.visible(false, fragment.progressBar);
                ViewUtils.visible(true, fragment.addContentItem);
                if (fragment.listener != null) {
                    fragment.listener.onOverlayChanged(fragment.overlay);
                }
                fragment.handlePickContentSelection();
                break;
            }
            default: {
                fragment.loading = false;
                ViewUtils.visible(false, fragment.progressBar);
                ViewUtils.visible(true, fragment.addContentItem);
                // The error dialog needs an attached activity; without one only the views are
                // reset.
                if (fragment.hasActivity()) {
                    fragment.showErrorDialog(R.string.error_pick_media, false);
                }
                break;
            }
        }
    }
}
