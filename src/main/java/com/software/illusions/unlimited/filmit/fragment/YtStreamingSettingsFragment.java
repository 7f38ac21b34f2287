/*
 * Streaming settings for the YouTube destination. The base StreamingSettingsFragment is configured
 * through init with the STREAMING type and YOUTUBE destination. This subclass supplies the privacy
 * values and their localized labels, and hides the event row.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.destination.YouTube;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Camera Streaming YouTube Settings
 */
@Deprecated
public class YtStreamingSettingsFragment extends StreamingSettingsFragment {

    public static YtStreamingSettingsFragment newInstance() {
        YtStreamingSettingsFragment fragment = new YtStreamingSettingsFragment();

        init(fragment, CaptureConfig.Type.STREAMING, CaptureConfig.Destination.YOUTUBE);
        return fragment;
    }

    @Override
    public ArrayList<String> getPrivacyList() {
        // Builds a new mutable list on each call from the enum names in the order PUBLIC, PRIVATE,
        // UNLISTED. The labels shown to the user come from getPrivacyListLocalized instead.
        return new ArrayList<>(Arrays.asList(YouTube.Privacy.PUBLIC.toString(), YouTube.Privacy.PRIVATE.toString(), YouTube.Privacy.UNLISTED.toString()));
    }

    @Override
    public ArrayList<String> getPrivacyListLocalized() {
        return ResourcesUtils.getStringArray(R.array.yt_privacies);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated has built the view, then hides the event row.
        ViewUtils.gone(view.findViewById(R.id.event_item));
    }
}
