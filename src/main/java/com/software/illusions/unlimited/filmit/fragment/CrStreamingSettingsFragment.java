/*
 * Settings screen for a custom RTMP streaming destination, built on the shared streaming settings
 * base. The config being edited comes from the session's RTMP destination list, and the base class
 * supplies currentCaptureConfig, profile and captureDestination, which updateUi reads. The user
 * types a name, server URL, stream name and share link. validateSettings must pass before
 * applySettings copies the first three into the result config, while the share link is copied on
 * every apply. A profile chooser maps selector rows onto Destination constants, and a collapsible
 * RTMP help text is offered only when the chosen profile has one.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;
import com.software.illusions.unlimited.filmit.widget.SettingItem;
import com.software.illusions.unlimited.filmit.widget.StreamingDestinationItem;

import java.util.ArrayList;

public class CrStreamingSettingsFragment extends StreamingSettingsFragment {

    public ClipboardEditText nameEdit;
    public ClipboardEditText urlEdit;
    public ClipboardEditText streamNameEdit;
    public ClipboardEditText shareLinkEdit;
    public SettingItem profileItem;
    public StreamingDestinationItem rtmpSettingsItem;
    public TextView rtmpSettingsDescription;
    public ScrollView scrollView;

    public static CrStreamingSettingsFragment newInstance() {
        CrStreamingSettingsFragment fragment = new CrStreamingSettingsFragment();
        // Marks the new fragment as a streaming screen for the CUSTOM_RTMP destination through the
        // base init helper, before it is shown.
        init(fragment, CaptureConfig.Type.STREAMING, CaptureConfig.Destination.CUSTOM_RTMP);
        return fragment;
    }

    @Override
    public CaptureConfig getCurrentCaptureConfig() {
        // Returns the list's editing item, not the selected UI config, so changes land on
        // whichever RTMP destination was marked for editing.
        return getSession().getRtmpDestinations().getEditingItem();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // keyframeInterval and every view field are assigned before super.onViewCreated, so any
        // overridden method the base setup calls, such as updateUi, finds them already set.
        keyframeInterval = 2.0F;
        profileItem = (SettingItem) view.findViewById(R.id.profile_item);
        profileItem.setOnClickListener(this);
        // The profile row is visible only when isDestinationExists() is false.
        ViewUtils.visible(!isDestinationExists(), profileItem);
        nameEdit = (ClipboardEditText) view.findViewById(R.id.rtmp_name_edit);
        urlEdit = (ClipboardEditText) view.findViewById(R.id.rtmp_url_edit);
        streamNameEdit = (ClipboardEditText) view.findViewById(R.id.stream_name_edit);
        shareLinkEdit = (ClipboardEditText) view.findViewById(R.id.share_link_edit);
        rtmpSettingsItem = (StreamingDestinationItem) view.findViewById(R.id.rtmp_settings_item);
        // Sets the starting arrow angle for the collapsed help text; onClick and updateUi call
        // rotateArrow(180) whenever that text is toggled or forced closed.
        rtmpSettingsItem.rotateArrow(90);
        rtmpSettingsItem.setOnClickListener(this);
        rtmpSettingsDescription = (TextView) view.findViewById(R.id.rtmp_settings_description);
        super.onViewCreated(view, savedInstanceState);
        TextView destinationDescription = (TextView) view.findViewById(R.id.destination_description);
        destinationDescription.setText(R.string.description_custom_rtmp);
        destinationDescription.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        setHasOptionsMenu(true);
    }

    @Override
    public void updateUi() {
        super.updateUi();
        // Without a camera the method stops after the base update and leaves every RTMP field
        // unchanged.
        if (cameraListener.getCamera() == null) {
            return;
        }
        // Fields are filled from the config only for an existing destination; a new one keeps
        // whatever the user has typed.
        if (isDestinationExists()) {
            nameEdit.setText(currentCaptureConfig.getName());
            urlEdit.setText(currentCaptureConfig.getChannel().getRtmpServerUrl());
            streamNameEdit.setText(currentCaptureConfig.getChannel().getRtmpStreamName());
            shareLinkEdit.setText(currentCaptureConfig.getChannel().getShareUrl());
        }
        // Destination ordinals are offset by one from selector rows, so ordinal n shows row n - 1.
        // For example, a profile with ordinal 3 shows row 2. profile must therefore not be the
        // first constant, whose row index would be -1.
        profileItem.setValue(CaptureConfig.Destination.getListForSelector().get(profile.ordinal() - 1));
        // The help row is shown only when the chosen destination has a non-empty RTMP settings
        // description.
        ViewUtils.visible(!TextUtils.isEmpty(captureDestination.getRtmpSettingsDescription()), rtmpSettingsItem);
        // If the row has just been hidden while its text was open, the text is closed and the
        // arrow turned back, so the row starts collapsed when it reappears.
        if (!ViewUtils.isVisible(rtmpSettingsItem) && ViewUtils.isVisible(rtmpSettingsDescription)) {
            rtmpSettingsItem.rotateArrow(180);
            ViewUtils.gone(rtmpSettingsDescription);
        }
        // The text is refreshed even while hidden, and LinkMovementMethod makes any links in it
        // tappable.
        rtmpSettingsDescription.setText(captureDestination.getRtmpSettingsDescription());
        rtmpSettingsDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean validateSettings() {
        // Checks run in order and stop at the first failure: name, URL present, URL scheme, stream
        // name. Each failure hides the keyboard, scrolls to the top and turns the offending
        // field's hint red. The share link is never checked.
        if (nameEdit.getText().isEmpty()) {
            DeviceUtils.hideKeyboardFrom(rootView);
            scrollView.fullScroll(View.FOCUS_UP);
            nameEdit.setHintTextColor(ResourcesUtils.getColor(R.color.color_accent_red));
            return false;
        }
        String rtmpUrl = urlEdit.getText();
        if (rtmpUrl.isEmpty()) {
            DeviceUtils.hideKeyboardFrom(rootView);
            scrollView.fullScroll(View.FOCUS_UP);
            urlEdit.setHintTextColor(ResourcesUtils.getColor(R.color.color_accent_red));
            return false;
        }
        if (!rtmpUrl.startsWith("rtmp://") && !rtmpUrl.startsWith("rtmps://")) {
            DeviceUtils.hideKeyboardFrom(rootView);
            scrollView.fullScroll(View.FOCUS_UP);
            showErrorDialog(R.string.error_invalid_rtmp_url, false);
            urlEdit.setHintTextColor(ResourcesUtils.getColor(R.color.color_accent_red));
            urlEdit.setTextColor(ResourcesUtils.getColor(R.color.color_accent_red));
            return false;
        }
        if (streamNameEdit.getText().isEmpty()) {
            DeviceUtils.hideKeyboardFrom(rootView);
            scrollView.fullScroll(View.FOCUS_UP);
            streamNameEdit.setHintTextColor(ResourcesUtils.getColor(R.color.color_accent_red));
            return false;
        }
        return true;
    }

    @Override
    public boolean isCurrentDestinationSelected() {
        // True only when the base check holds and the streaming config chosen in settings has the
        // same id as the one being edited; a null currentCaptureConfig gives false.
        return super.isCurrentDestinationSelected() && currentCaptureConfig != null && getSettings()
                .getUiStreaming()
                .getCaptureConfig()
                .getId()
                .equals(currentCaptureConfig.getId());
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Items are addressed by position, so the first two entries of R.menu.custom_rtmp must
        // stay in this order. The first is shown only for an existing destination; the second only
        // while this destination is not the selected one.
        inflater.inflate(R.menu.custom_rtmp, menu);
        menu.getItem(0).setVisible(isDestinationExists());
        menu.getItem(1).setVisible(!isCurrentDestinationSelected());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_rtmp_destination:
                // The delete entry is handled by logout() and reported as consumed; every other
                // item falls through to the base handler.
                logout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, so shared settings rows keep working alongside the two rows
        // handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rtmp_settings_item:
                // Flips the help text between visible and gone and turns the arrow with it.
                ViewUtils.visible(rtmpSettingsDescription.getVisibility() != View.VISIBLE, rtmpSettingsDescription);
                rtmpSettingsItem.rotateArrow(180);
                break;
            case R.id.profile_item:
                SelectValueFragment.newInstance(
                    CaptureConfig.Destination.getListForSelector(),
                    R.string.description_custom_rtmp_profile
                ).show(
                    this,
                    profileItem,
                    (selectedValue, value) -> {
                        // Choosing a value equal to the row's title does nothing. Otherwise the
                        // value is shown and profile becomes the constant one past the chosen row,
                        // so row 0 gives values()[1]. updateUi then redraws the help text for that
                        // profile.
                        if (profileItem.getTitle().equals(value)) {
                            return;
                        }
                        profileItem.setValue(value);
                        profile = CaptureConfig.Destination.values()[selectedValue + 1];
                        updateUi();
                    }
                );
                break;
        }
    }

    @Override
    public float getDefaultKeyframeInterval() {
        // Matches the 2.0F assigned to keyframeInterval in onViewCreated.
        return 2;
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

    @Override
    public CaptureConfig applySettings(boolean requestBroadcasts) {
        CaptureConfig resultCaptureConfig = super.applySettings(requestBroadcasts);
        // The typed name, URL and stream name replace the config's values only when the base apply
        // set applied; the share link below is written either way.
        if (applied) {
            resultCaptureConfig.setName(nameEdit.getText());
            resultCaptureConfig.getChannel().setRtmpServerUrl(urlEdit.getText());
            resultCaptureConfig.getChannel().setRtmpStreamName(streamNameEdit.getText());
        }
        resultCaptureConfig.getChannel().setShareUrl(shareLinkEdit.getText());
        return resultCaptureConfig;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_cr_streaming_settings;
    }
}
