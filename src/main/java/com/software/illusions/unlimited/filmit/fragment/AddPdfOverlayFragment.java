/*
 * Variant of the image overlay editor that shows one page of a local PDF file as an overlay.
 * Picking content asks for the PDF MIME type and rejects remote URIs. An accepted file is loaded
 * off the main thread by PickedContentTask while a progress bar replaces the add-content item. A
 * page bar, shown and hidden with the other overlay settings, maps its 1-based positions to the
 * overlay's 0-based page and reports each change to the listener.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayPdf;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;

public class AddPdfOverlayFragment extends AddImageOverlayFragment {
    public static final int DEFAULT_INDEX = 0;

    public SettingBarTextItem pageItem;

    public static AddPdfOverlayFragment newInstance() {
        return new AddPdfOverlayFragment();
    }

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayPdf();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_PDF_OVERLAY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the PDF type as its enum ordinal; this relies on overlay being non-null once
        // super.onAttach returns.
        overlay.setType(Overlay.Type.PDF.ordinal());
    }

    @Override
    public void onContentPicked(Uri uri) {
        // Remote URIs are refused with an error dialog before any loading state is set, so the
        // progress bar is never shown for them.
        if(FileUtils.isRemoteUri(uri)) {
            showErrorDialog(R.string.error_attach_remote_media, false);
            return;
        }
        // Sets the loading flag and swaps the add-content item for the progress bar before
        // starting the background load.
        loading = true;
        ViewUtils.visible(true, progressBar);
        ViewUtils.visible(false, addContentItem);
        FilmItApp.runAsync(new PickedContentTask(this, uri, 0));
    }

    @Override
    public void onPickContentClick() {
        pickContent("application/pdf");
    }

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        // Only the page bar is handled here; every other bar goes to the image overlay logic.
        if(item.getId() != R.id.page_item) {
            super.onValueChanged(item, value);
            return;
        }
        // the page bar is 1-based, the overlay page is 0-based
        ((OverlayPdf) overlay).setRequestedPage((int) value - 1);
        listener.onOverlayConfigurationChanged(overlay);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // pageItem is bound before super.onViewCreated so the overridden updateUi and
        // setOverlaySettingsVisibility find it set if the base setup calls them.
        pageItem = view.findViewById(R.id.page_item);
        pageItem.setListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        ViewUtils.visible(visible, pageItem);
        super.setOverlaySettingsVisibility(visible);
    }

    @Override
    public void updateUi() {
        super.updateUi();
        if(hasContent()) {
            // The bar spans 1 to getPages() in steps of 1 and shows getPage() + 1, so a 12-page
            // file on page 0 shows 1 of 1..12; it is refreshed only once content is present.
            pageItem.update(new ValueQuantizerInteger(1, ((OverlayPdf) overlay).getPages(), 1),
                    ((OverlayPdf) overlay).getPage() + 1);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_pdf_overlay;
    }
}
