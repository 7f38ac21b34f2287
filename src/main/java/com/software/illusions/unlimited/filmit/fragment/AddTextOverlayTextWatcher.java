/*
 * Keeps a text overlay in step with what the user types into its edit field. On each change, the
 * new text is copied into the fragment's overlay, which must be an OverlayText. The overlay is
 * then either removed or restored and refreshed, and the fragment's UI is always updated at the
 * end.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;

public final class AddTextOverlayTextWatcher implements TextWatcher {

    public final AddTextOverlayFragment fragment;

    /**
     * Keeps the fragment so each text change can reach its overlay and UI.
     */
    public AddTextOverlayTextWatcher(AddTextOverlayFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AddTextOverlayFragment fragment = this.fragment;
        // The cast assumes the fragment's current overlay is an OverlayText; any other overlay
        // type throws ClassCastException here.
        OverlayText overlayText = (OverlayText) fragment.overlay;
        // The text is stored before hasText is checked, so clearing the field to "" empties the
        // overlay and takes the remove branch.
        overlayText.setText(s.toString());
        if (!overlayText.hasText()) {
            fragment.removeOverlay();
        } else {
            if (overlayText.isDeleted()) {
                // unremove an overlay
                overlayText.unremove();
            }
            fragment.updateTextOverlay();
        }
        // Runs in both branches, so the UI reflects either the removal or the updated overlay.
        fragment.updateUi();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
