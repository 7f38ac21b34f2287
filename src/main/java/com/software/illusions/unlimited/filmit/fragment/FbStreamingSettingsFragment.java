/*
 * Deprecated streaming settings screen for the FACEBOOK destination, reusing the shared streaming
 * settings base. The event row is hidden and both privacy lists are empty. Every click goes to the
 * base handler.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;

@Deprecated
public class FbStreamingSettingsFragment extends StreamingSettingsFragment {

    public static FbStreamingSettingsFragment newInstance() {
        FbStreamingSettingsFragment fragment = new FbStreamingSettingsFragment();
        // Marks the new fragment as a streaming screen for the FACEBOOK destination through the
        // base init helper.
        init(fragment, CaptureConfig.Type.STREAMING, CaptureConfig.Destination.FACEBOOK);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden after the base setup, so nothing done during that setup can leave the event row
        // visible.
        ViewUtils.gone(view.findViewById(R.id.event_item));
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so every click goes straight to the base handler.
        switch (view.getId()) {

        }
        super.onClick(view);
    }

    @Override
    public ArrayList<String> getPrivacyList() {
        // Both privacy lists are returned empty for this destination.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getPrivacyListLocalized() {
        return new ArrayList<>();
    }
}
