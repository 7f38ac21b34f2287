/*
 * A Robolectric shadow for PdfRenderer and its Page, so the PDF overlay can be built on the host.
 * The constructor reads the whole file once and stores a page count, and getPageCount returns that
 * count. openPage builds a real Page object whose own shadow does nothing on construction, reports
 * a fixed 200x100 size and renders by filling the bitmap white. Both close methods do nothing,
 * because nothing is held open.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Host set-up: the host has no PDF engine (pdfium), so this one counts a plain PDF's page objects
 * and renders each page blank at 200x100, as the device's engine would size the test's pages.
 */
@Implements(PdfRenderer.class)
public class PdfEngineShadow {
    /**
     * Set once in the constructor.
     */
    private int pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        String text = new String(bytes, StandardCharsets.US_ASCII);
        // Text without the %PDF header fails the way a parser refusing the file would, with an
        // IOException.
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF");
        }
        // Count of "/Type /Page " with a trailing space, so "/Type /Pages" is not counted. The
        // limit -1 keeps a trailing empty part, so a match at the very end still counts. The
        // test's file splits into 3 parts, which gives 2 pages.
        pages = text.split("/Type /Page ", -1).length - 1;
    }

    @Implementation
    protected int getPageCount() {
        return pages;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Runs Page's constructor with a null renderer. PageShadow replaces that constructor with
        // an empty one.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, null), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 200;
        }

        @Implementation
        protected int getHeight() {
            return 100;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            // Opaque white fills the whole bitmap, whatever clip, matrix or mode is passed.
            bitmap.eraseColor(0xffffffff);
        }

        @Implementation
        protected void close() {
        }
    }
}
