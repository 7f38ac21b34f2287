/*
 * TextWatcher for AddOverlayFragment that reacts to each text change by updating the overlay
 * title, refreshing the UI and, when a listener is set, reporting the overlay's configuration
 * change. The before and after hooks do nothing.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.text.Editable;
import android.text.TextWatcher;

public final class OverlayTextWatcher implements TextWatcher {
    public final AddOverlayFragment fragment;

    public OverlayTextWatcher(AddOverlayFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.fragment.updateOverlayTitle();
        this.fragment.updateUi();
        if (this.fragment.listener != null) {
            this.fragment.listener.onOverlayConfigurationChanged(this.fragment.overlay);
        }
    }
}
