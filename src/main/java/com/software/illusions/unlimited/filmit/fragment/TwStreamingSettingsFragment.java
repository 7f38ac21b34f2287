/*
 * Streaming settings screen set up for the Twitch destination, where no privacy choices are
 * offered and the event, privacy, title and title description views are hidden.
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
public class TwStreamingSettingsFragment extends StreamingSettingsFragment {

    public static TwStreamingSettingsFragment newInstance() {
        TwStreamingSettingsFragment fragment = new TwStreamingSettingsFragment();
        init(fragment, CaptureConfig.Type.STREAMING, CaptureConfig.Destination.TWITCH);
        return fragment;
    }

    @Override
    public ArrayList<String> getPrivacyList() {
        // Returns a new empty list on each call, so this destination offers no privacy options,
        // and the localized list matches it.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getPrivacyListLocalized() {
        return new ArrayList<>();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View eventInfoView = v.findViewById(R.id.event_item);
        // Hiding runs after the parent's view setup, so only the remaining streaming settings stay
        // visible.
        ViewUtils.gone(eventInfoView, privacyItem, titleEdit, v.findViewById(R.id.stream_title_description));
    }

}
