/*
 * A base for per-destination streaming settings screens, built on the capture settings screen,
 * adding privacy, backup stream, adaptive bitrate, an account row that logs out, and a foldable
 * panel of destination limits. Three fields hold the edited values: they are loaded from app
 * settings in onCreate and resetSettings, changed by the click and switch handlers, shown on the
 * views by updateUi and written into the CaptureConfig by applySettings. Subclasses supply the
 * privacy values as a stored list and a display list, matched by index. The parent fragment must
 * implement Listener, since onAttach casts it and logout calls it.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.api.UserData;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AccountItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;
import com.software.illusions.unlimited.filmit.widget.StreamingDestinationItem;

import java.util.ArrayList;

public abstract class StreamingSettingsFragment extends CaptureSettingsFragment {

    /**
     * Implemented by the parent fragment, which learns which destination was logged out of.
     */
    public interface Listener {
        void onLoggedOut(CaptureConfig.Destination destination);
    }

    protected SettingItem privacyItem;
    public SettingBooleanItem backupStreamItem;
    public SettingBooleanItem adaptiveBitrateItem;
    public StreamingDestinationItem videoRequirementsItem;
    public TextView videoRequirementsDescription;
    protected AccountItem accountItem;

    public String privacy;
    public boolean backupStream;
    public boolean adaptiveBitrate;

    /**
     * Set from the parent in onAttach and cleared in onDetach.
     */
    public StreamingSettingsFragment.Listener listener2;

    /**
     * Stores type and destination in arguments the fragment must already have.
     */
    public static void init(Fragment fragment, CaptureConfig.Type type, CaptureConfig.Destination destination) {
        fragment.getArguments().putSerializable("type", type);
        fragment.getArguments().putSerializable("destination", destination);
    }

    /**
     * Values stored in the channel config; the display list below must use the same order, because
     * both updateUi and the privacy picker convert between them by position.
     */
    public abstract ArrayList<String> getPrivacyList();
    public abstract ArrayList<String> getPrivacyListLocalized();

    @Override
    public CaptureConfig applySettings(boolean captureConfigChanged) {
        // The base builds the config; this adds the backup flag, the adaptive-bitrate flag and the
        // privacy value.
        CaptureConfig result = super.applySettings(captureConfigChanged);
        result.setBackupStream(backupStream);
        result.getVideo().setAdaptiveBitrate(adaptiveBitrate);

        // When adaptive bitrate is off, the bitrate is replaced by one built from the current
        // maximum alone.
        if (!adaptiveBitrate) {
            CaptureConfig.Bitrate bitrate = new CaptureConfig.Bitrate(result.getVideo().getBitrate().getMax());
            result.getVideo().setBitrate(bitrate);
        }

        result.getChannel().setPrivacy(privacy);
        return result;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_streaming_settings;
    }

    /**
     * Removes the stored config for the current id, marks the inherited applied flag, then
     * notifies the capture listener and the parent before closing.
     */
    public void logout() {
        getSettings().getUiStreaming().removeCaptureConfig(getCurrentCaptureConfig().getId());
        applied = true;

        if (isDestinationExists()) {
            // Passes null when the current destination is the one selected, otherwise the
            // remaining UI streaming config.
            getListener().onCaptureSettingsConfigured(isCurrentDestinationSelected() ? null : getSettings().getUiStreaming().getCaptureConfig(), false, false, false);
        }

        listener2.onLoggedOut(destination);
        finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent that does not implement Listener causes a ClassCastException here.
        listener2 = (StreamingSettingsFragment.Listener) getParentFragment();
    }

    @Override
    public void onBooleanSettingUpdated(int viewId, boolean on) {
        super.onBooleanSettingUpdated(viewId, on);

        boolean changed = false;

        switch (viewId) {
            case R.id.backup_stream_item:
                // On the free version, turning backup on flips the switch back and opens the
                // purchase screen; the purchase result then sets both the switch and the field.
                if (hasActivity() && getAttachedActivity().isFreeVersion() && on) {
                    backupStreamItem.setSwitchState(false);

                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.STREAM_BACKUP, new PurchaseFragment.Listener() {
                        @Override
                        public void onPurchaseResult(boolean purchased) {
                            backupStreamItem.setSwitchState(purchased);
                            backupStream = purchased;
                            updateUi();
                        }
                    }).addRevealPoint());

                    // Forced off so backupStream stays false until a purchase succeeds.
                    on = false;
                }

                // Only the backup case triggers a full updateUi; the adaptive case just toggles
                // the bitrate row.
                changed = true;
                backupStream = on;
                break;
            case R.id.adaptive_bitrate_item:
                adaptiveBitrate = on;
                ViewUtils.visible(!adaptiveBitrate, videoBitrateItem);
                break;
        }

        if (changed) {
            updateUi();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.account_item:
                logout();
                break;

            case R.id.privacy_item:
                // The stored list is captured so the picker's position maps back to a stored
                // value; with stored values a, b and display values A, B, picking position 1
                // stores "b" and shows "B".
                ArrayList<String> list = getPrivacyList();
                SelectValueFragment.newInstance(getPrivacyListLocalized(), R.string.description_privacy).show(this, privacyItem, new SelectValueFragment.Listener() {
                    @Override
                    public void onValueSelected(int position, String itemValue) {
                        privacy = list.get(position);
                        privacyItem.setValue(itemValue);
                    }
                });
                break;
            case R.id.video_requirements_item:
                // Each click toggles the requirements text between shown and hidden.
                ViewUtils.visible(videoRequirementsDescription.getVisibility() != View.VISIBLE, videoRequirementsDescription);
                videoRequirementsItem.rotateArrow(180);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial values come from the app's streaming settings; resetSettings reloads them from
        // the same place.
        backupStream = FilmItApp.getSettings().getUiStreaming().isBackupStream();
        adaptiveBitrate = FilmItApp.getSettings().getUiStreaming().isAdaptiveBitrate();
    }

    @Override
    public void onDetach() {
        listener2 = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The account row is optional in the layout; when present it shows the name and picture
        // stored for this destination.
        accountItem = view.findViewById(R.id.account_item);

        if (accountItem != null) {
            accountItem.setOnClickListener(this);
            UserData data = getSettings().getUserData(destination);
            accountItem.update(CaptureConfig.Destination.YOUTUBE, data.getDisplayName(), data.getPictureUrl());
        }

        privacyItem = view.findViewById(R.id.privacy_item);

        // The privacy row becomes clickable only when the layout also has an account row.
        if (accountItem != null) {
            privacyItem.setOnClickListener(this);
        }

        backupStreamItem = view.findViewById(R.id.backup_stream_item);
        backupStreamItem.setListener(this);

        videoRequirementsItem = view.findViewById(R.id.video_requirements_item);
        videoRequirementsItem.rotateArrow(90);
        videoRequirementsItem.setOnClickListener(this);
        videoRequirementsDescription = view.findViewById(R.id.video_requirements_description);

        adaptiveBitrateItem = view.findViewById(R.id.adaptive_bitrate_item);
        adaptiveBitrateItem.setListener(this);
        // The base view setup runs only after this class's view fields are assigned, so any base
        // code that uses them during setup finds them set.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void resetSettings() {
        super.resetSettings();
        backupStream = getSettings().getUiStreaming().isBackupStream();
        adaptiveBitrate = getSettings().getUiStreaming().isAdaptiveBitrate();
    }

    @Override
    public void updateUi() {
        super.updateUi();

        // With no camera, updateUi stops after the base update, leaving this class's views
        // unchanged.
        if (this.cameraListener.getCamera() == null) {
            return;
        }

        if (privacyItem != null && !getPrivacyList().isEmpty()) {
            // Shows the display string at the position of the stored privacy value; with privacy
            // "b" at index 1, the display value at index 1 is shown.
            privacyItem.setValue(getPrivacyListLocalized().get(getPrivacyList().indexOf(privacy)));
        }

        backupStreamItem.setSwitchState(backupStream);
        // The spaceBarItem row is visible only while backup streaming is on.
        ViewUtils.visible(backupStream, spaceBarItem);
        adaptiveBitrateItem.setSwitchState(adaptiveBitrate);
        ViewUtils.visible(!adaptiveBitrate, videoBitrateItem);

        //max resolution
        String text =
                ResourcesUtils.getString(R.string.vr_max_resolution) + " " + captureDestination.getMaxResolution().getHeight() + "p\n\n" +
                //max fps
                ResourcesUtils.getString(R.string.vr_max_fps) + " " + captureDestination.getFpsRange().second + "\n\n" +
                //video bitrate
                ResourcesUtils.getString(R.string.vr_video_bitrate) + " " + VideoFrameCapture.getBitrateString(captureDestination.getMaxVideoBitrate()) + "\n\n" +
                //audio bitrate
                ResourcesUtils.getString(R.string.vr_audio_bitrate) + " " + VideoFrameCapture.getBitrateString(captureDestination.getDefaultAudioBitrateValue()) + "\n\n" +
                //audio samplerate
                ResourcesUtils.getString(R.string.vr_sample_rate) + " " + AudioFrameCapture.getSampleRateString(captureDestination.getDefaultSampleRate()) + "\n\n" +
                //max stream length
                ResourcesUtils.getString(R.string.vr_max_duration) + " " + captureDestination.getMaxDuration() + " " + ResourcesUtils.getString(R.string.vr_hours);

        // The text lists the destination's limits, for example "1080p" from a maximum height of
        // 1080, and the upper end of its fps range.
        videoRequirementsDescription.setText(text);

        // The requirements row is hidden for the custom RTMP profile.
        ViewUtils.visible(profile != CaptureConfig.Destination.CUSTOM_RTMP, videoRequirementsItem);
    }

    @Override
    public void openGallery() {
        // do nothing
    }
}
