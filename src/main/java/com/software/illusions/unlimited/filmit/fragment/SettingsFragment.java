/*
 * Settings screen that binds switch, slider and picker rows to the shared UiSettings store, the
 * current camera's image settings and the streaming capture config. onViewCreated looks up each
 * row once, registers this fragment as its click, switch or slider listener, and applies
 * visibility that depends on features and session data. updateUi then pushes stored values into
 * the widgets and recomputes visibility from camera capabilities and purchase state; it runs again
 * after many edits. Edits come back through onClick, onBooleanSettingUpdated, onValueChanged and
 * onActivityResult, which write the new value and usually notify the parent fragment through
 * Listener.onSettingsChanged. The parent must implement Listener: it is cast in onAttach and
 * cleared in onDetach.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.utils.AnalyticsController;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.IntentUtils;
import com.software.illusions.unlimited.filmit.utils.LocaleUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.ActionItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;
import com.software.illusions.unlimited.filmit.widget.StreamingDestinationItem;

/**
 * Switch rows report through SettingBooleanItem.Listener and slider rows through
 * SettingBarItem.Listener. Plain row clicks go to the onClick override below, which first passes
 * the view to the base class.
 */
public class SettingsFragment extends ChildFragment implements SettingBooleanItem.Listener, SettingBarItem.Listener {

    /**
     * Parent fragment cast in onAttach and set to null in onDetach. It supplies the cameras that
     * decide which rows are visible, and it receives onSettingsChanged after edits.
     */
    public Listener listener;
    public TextView languageView;
    public StreamingDestinationItem howToHelpItem;
    public View shareLayout;
    public View shareButton;
    public StreamingDestinationItem tipsAndTricksItem;
    public TextView tipsAndTricksDescription;
    public SettingBooleanItem tapToSetMetering;
    public SettingBooleanItem confirmStopCapture;
    public SettingBooleanItem backgroundVideoCapture;
    public SettingBooleanItem pictureInPicture;
    public SettingBooleanItem audioLevel;
    public SettingBooleanItem replay;
    public SettingBarItem duration;
    public SettingBarItem speed;
    public SettingBooleanItem disableMetering;
    public SettingBooleanItem disableFocus;
    public SettingBooleanItem muteNotification;
    public SettingBooleanItem volumeButton;
    public SettingBooleanItem switchScenarioFromStick;
    public SettingBooleanItem playAudioOverlays;
    public SettingBooleanItem flipSelfies;
    public SettingItem lockOrientation;
    public SettingBooleanItem rotatePreview;
    public SettingBooleanItem hiddenFolder;
    public SettingItem setFolder;
    public TextView setFolderDescription;
    public SettingBooleanItem phiGrid;
    public SettingBooleanItem attentionIndicator;
    public SettingBooleanItem horizonIndicator;
    public SettingBooleanItem verticalIndicator;
    public SettingBooleanItem symmetryIndicator;
    public SettingBooleanItem continuousZoom;
    public SettingBarTextItem zoomPresetLevel;
    public SettingBooleanItem smoothZoom;
    public SettingItem zoomAnimator;
    public SettingBarTextItem smoothZoomDuration;
    public SettingBooleanItem audioFocusOnZoom;
    public SettingBooleanItem enhancePhoto;
    public SettingBooleanItem delayPhoto;
    public SettingItem versionItem;
    public StreamingDestinationItem oneTimePurchaseItem;
    public TextView oneTimePurchaseInfo;
    public View hdmiInputSection;
    public ActionItem hdmiInputPreview;
    /**
     * Id of an external camera found by the camera loop in updateUi. That loop is the only place
     * it is assigned. A non-empty value shows the HDMI input section and lets its preview open.
     */
    public String externalCameraId;
    public SettingBooleanItem statusBar;
    public SettingBooleanItem navigationBar;
    public SettingBooleanItem minimizeButton;
    public SettingBooleanItem zoomButtons;
    public SettingBooleanItem cameraFacingButton;
    public SettingBooleanItem galleryButton;
    public SettingItem darkThemeItem;

    public static final int DEFAULT_POSITION = 0;

    /**
     * Plain constructor with no argument bundle, so the fragment needs no saved arguments when it
     * is recreated.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    // Recreates the activity shortly after a theme or language change.
    public final void restartDelayed() {
        // Posted to the main-thread handler with a 330 ms delay. The activity may be gone by the
        // time the task runs, so hasActivity is checked again inside the task before recreate is
        // called.
        mainThreadHandler.postDelayed(() -> {
            if (hasActivity()) {
                getAttachedActivity().recreate();
            }
        }, 330L);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_settings;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.SETTINGS;
    }

    /**
     * Always true, so the base class never treats this screen as blocked by permissions. The
     * background-capture switch calls super.arePermissionsGranted() to check the real state of the
     * list below.
     */
    @Override
    public boolean arePermissionsGranted() {
        return true;
    }

    @Override
    public String[] getRequiredPermissions() {
        // On Android 13 (TIRAMISU) and later, the only permission listed is notification posting.
        // Earlier releases use whatever the base class requires.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : super.getRequiredPermissions();
    }

    @Override
    public boolean shouldPauseCameraPreview() {
        return true;
    }

    @Override
    public int[] getLayoutsForCache() {
        // These layouts match screens this fragment opens: PurchaseFragment, LibraryFragment and
        // the reset DialogFragment.
        return new int[]{R.layout.fr_purchase, R.layout.fr_library, R.layout.fr_dialog};
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the parent fragment does not implement Listener. With no
        // parent fragment the cast yields null, and later dereferences of listener would then
        // fail.
        listener = ((Listener) getParentFragment());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(ResourcesUtils.getString(R.string.settings));
        languageView = view.findViewById(R.id.language_view);
        // The view shows whatever LocaleUtils.getFlag returns for the current context. Clicks open
        // the language picker in onClick.
        languageView.setOnClickListener(this);
        languageView.setText(LocaleUtils.getFlag(getContext()));

        howToHelpItem = view.findViewById(R.id.how_to_help_item);
        // Sets the starting arrow angle for the collapsible section. onClick calls
        // rotateArrow(180) each time the section is toggled.
        howToHelpItem.rotateArrow(90);
        howToHelpItem.setOnClickListener(this);
        shareLayout = view.findViewById(R.id.share_layout);

        shareButton = view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        tipsAndTricksItem = view.findViewById(R.id.tips_and_tricks_item);
        tipsAndTricksItem.rotateArrow(90);
        tipsAndTricksItem.setOnClickListener(this);
        tipsAndTricksDescription = view.findViewById(R.id.tips_and_tricks_description);

        // Removes every occurrence of the live_video_beta string from the tips text. Any failure
        // is only printed, so the rest of view setup still runs.
        try {
            String description = ResourcesUtils.getString(R.string.description_tips_and_tricks)
                    .replace(ResourcesUtils.getString(R.string.live_video_beta), "");
            tipsAndTricksDescription.setText(description);
        } catch (Exception e) {
            e.printStackTrace();
        }

        shareLayout = view.findViewById(R.id.share_layout);

        tapToSetMetering = view.findViewById(R.id.tap_to_set_metering_item);
        tapToSetMetering.setListener(this);
        confirmStopCapture = view.findViewById(R.id.confirm_stop_capture_action_item);
        confirmStopCapture.setListener(this);
        backgroundVideoCapture = view.findViewById(R.id.background_video_capture_item);
        backgroundVideoCapture.setListener(this);
        // Link clicks in the description are turned off here. updateUi gives paid versions a
        // LinkMovementMethod for this text view.
        backgroundVideoCapture.getDescriptionView().setLinksClickable(false);
        // Tapping the description flips the switch and then sends the new state through
        // onBooleanSettingUpdated. That way the purchase gate and the permission request apply
        // exactly as they do for a direct switch toggle.
        backgroundVideoCapture.getDescriptionView().setOnClickListener(v -> {
            backgroundVideoCapture.setSwitchState(!backgroundVideoCapture.isSwitchOn());
            onBooleanSettingUpdated(R.id.background_video_capture_item, backgroundVideoCapture.isSwitchOn());
        });
        pictureInPicture = view.findViewById(R.id.picture_in_picture_item);
        pictureInPicture.setListener(this);
        audioLevel = view.findViewById(R.id.audio_level_item);
        audioLevel.setListener(this);
        replay = view.findViewById(R.id.replay_item);
        replay.setListener(this);
        disableMetering = view.findViewById(R.id.disable_metering_item);
        disableMetering.setListener(this);
        disableFocus = view.findViewById(R.id.disable_focus_item);
        disableFocus.setListener(this);
        muteNotification = view.findViewById(R.id.mute_notification_item);
        muteNotification.setListener(this);
        volumeButton = view.findViewById(R.id.volume_button_item);
        volumeButton.setListener(this);
        switchScenarioFromStick = view.findViewById(R.id.switch_scenario_from_stick_item);
        switchScenarioFromStick.setListener(this);
        playAudioOverlays = view.findViewById(R.id.play_audio_overlays_item);
        playAudioOverlays.setListener(this);
        flipSelfies = view.findViewById(R.id.flip_selfies_item);
        flipSelfies.setListener(this);
        rotatePreview = view.findViewById(R.id.rotate_preview_item);
        rotatePreview.setListener(this);
        // First visibility pass for rotate preview. updateUi sets it again and also requires a
        // Chromebook.
        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.ROTATE_PREVIEW), rotatePreview);

        lockOrientation = view.findViewById(R.id.lock_orientation_item);
        lockOrientation.setOnClickListener(this);
        duration = view.findViewById(R.id.duration_item);
        duration.setListener(this);
        speed = view.findViewById(R.id.speed_item);
        speed.setListener(this);
        hiddenFolder = view.findViewById(R.id.hidden_folder_item);
        hiddenFolder.setListener(this);

        ActionItem viewHiddenFilesItem = view.findViewById(R.id.view_hidden_files_item);
        viewHiddenFilesItem.setOnClickListener(this);
        phiGrid = view.findViewById(R.id.phi_grid_item);
        phiGrid.setListener(this);
        attentionIndicator = view.findViewById(R.id.attention_indicator_item);
        attentionIndicator.setListener(this);
        horizonIndicator = view.findViewById(R.id.horizon_indicator_item);
        horizonIndicator.setListener(this);
        verticalIndicator = view.findViewById(R.id.vertical_indicator_item);
        verticalIndicator.setListener(this);
        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.VERTICAL_LINE_INDICATOR), verticalIndicator);
        symmetryIndicator = view.findViewById(R.id.symmetry_indicator_item);
        symmetryIndicator.setListener(this);
        continuousZoom = view.findViewById(R.id.continuous_zoom_item);
        continuousZoom.setListener(this);
        // Continuous zoom is offered only when the feature is enabled and the current camera is a
        // logical multi-camera. A null camera hides the row. This reads listener, so onAttach must
        // already have set it.
        boolean isContinuousZoom = false;

        if (isFeatureEnabled(PurchaseFragment.Feature.CONTINUOUS_ZOOM)) {
            Camera camera = listener.getCamera();
            isContinuousZoom = camera != null && camera.isLogicalMultiCamera();
        }

        ViewUtils.visible(isContinuousZoom, continuousZoom);
        zoomPresetLevel = view.findViewById(R.id.zoom_preset_level_item);
        zoomPresetLevel.setListener(this);
        smoothZoom = view.findViewById(R.id.smooth_zoom_item);
        smoothZoom.setListener(this);
        zoomAnimator = view.findViewById(R.id.zoom_animator_item);
        zoomAnimator.setOnClickListener(this);
        smoothZoomDuration = view.findViewById(R.id.smooth_zoom_duration_item);
        smoothZoomDuration.setListener(this);
        audioFocusOnZoom = view.findViewById(R.id.audio_focus_on_zoom_item);
        audioFocusOnZoom.setListener(this);
        enhancePhoto = view.findViewById(R.id.enhance_photo_item);
        enhancePhoto.setListener(this);
        delayPhoto = view.findViewById(R.id.delay_photo_item);
        delayPhoto.setListener(this);
        navigationBar = view.findViewById(R.id.navigation_bar_item);
        navigationBar.setListener(this);
        statusBar = view.findViewById(R.id.status_bar_item);
        statusBar.setListener(this);
        hdmiInputSection = view.findViewById(R.id.hdmi_input_section);
        hdmiInputPreview = view.findViewById(R.id.hdmi_input_preview_item);
        hdmiInputPreview.setOnClickListener(this);
        minimizeButton = view.findViewById(R.id.minimize_button_item);
        minimizeButton.setListener(this);
        zoomButtons = view.findViewById(R.id.zoom_buttons_item);
        zoomButtons.setListener(this);
        cameraFacingButton = view.findViewById(R.id.camera_facing_button_item);
        cameraFacingButton.setListener(this);
        galleryButton = view.findViewById(R.id.gallery_button_item);
        galleryButton.setListener(this);
        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.GALLERY_BUTTON), galleryButton);

        darkThemeItem = view.findViewById(R.id.dark_theme_item);
        darkThemeItem.setOnClickListener(this);

        view.findViewById(R.id.privacy_policy_item).setOnClickListener(this);

        view.findViewById(R.id.terms_of_service_item).setOnClickListener(this);

        view.findViewById(R.id.send_feedback_item).setOnClickListener(this);

        view.findViewById(R.id.other_apps_item).setOnClickListener(this);

        setFolder = view.findViewById(R.id.set_folder_item);
        setFolder.setOnClickListener(this);
        setFolderDescription = view.findViewById(R.id.description_set_folder);

        view.findViewById(R.id.reset_item).setOnClickListener(this);

        // Long press resets the storage folder to the default one.
        setFolder.setOnLongClickListener(v -> {
            getSettings().getUiSettings().setStoragePath("");
            updateUi();
            return true;
        });

        // The open_settings extra scrolls the list to the bottom once. The extra is put back to
        // false so that a later view creation from the same intent does not scroll again.
        if (hasActivity() && getAttachedActivity().getIntent().getBooleanExtra("open_settings", false)) {
            getAttachedActivity().getIntent().putExtra("open_settings", false);
            ScrollView scrollView = view.findViewById(R.id.scroll_view);
            // Posted so that fullScroll runs after layout, when the scroll view knows its content
            // height.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        }

        versionItem = view.findViewById(R.id.version_item);
        versionItem.hideArrow();
        String appName = ResourcesUtils.getString(R.string.app_name);

        // Full versions get a two-colour label: the app name in the accent colour and the pro name
        // in the green accent. Other versions show the plain name with the version suffix.
        if (hasActivity() && getAttachedActivity().isFullVersion()) {
            String proAppName = ResourcesUtils.getString(R.string.app_name_pro);
            Spannable spannable = ViewUtils.colorize(appName + " " + proAppName + ": 2.7.6", appName,
                    ContextCompat.getColor(getContext(), R.color.colorAccent), true);
            versionItem.setValue(ViewUtils.colorize(spannable, proAppName,
                    ContextCompat.getColor(getContext(), R.color.color_accent_green), true));
            TextView subscriptionInfo = view.findViewById(R.id.subscription_info);

            // Links in the subscription info become clickable only for subscriptions, and the view
            // is shown only in that case.
            if (hasActivity() && getAttachedActivity().isSubscription()) {
                subscriptionInfo.setMovementMethod(LinkMovementMethod.getInstance());
            }

            ViewUtils.visible(hasActivity() && getAttachedActivity().isSubscription(), subscriptionInfo);
        } else {
            String version = appName + ": 2.7.6";
            versionItem.setValue(version);
        }

        oneTimePurchaseItem = view.findViewById(R.id.one_time_purchase_item);
        oneTimePurchaseInfo = view.findViewById(R.id.one_time_purchase_info);

        // The camera-facing button is hidden when the session has a single camera or no front
        // camera.
        if (getSession().isSingleCamera() || !getSession().isHasFrontCamera()) {
            ViewUtils.gone(cameraFacingButton);
        }

        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.SWITCH_SCENARIO_STAB), switchScenarioFromStick);

        // Below Android 8.0 (O), both the folder row and its description are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ViewUtils.visible(false, setFolder, setFolderDescription);
        }

        Settings.UiSettings uiSettings = getSettings().getUiSettings();
        // The zoom animator and duration rows follow the smooth zoom flag. The smooth_zoom_item
        // case in onBooleanSettingUpdated keeps them in sync afterwards.
        ViewUtils.visible(uiSettings.isSmoothZoomActive(), zoomAnimator, smoothZoomDuration);

        // Zoom buttons are hidden when the session has only one camera.
        if (getSession().isSingleCamera()) {
            ViewUtils.gone(zoomButtons);
        }
    }

    @Override
    public void updateUi() {
        // Safe to call before attach or after detach. Callbacks such as purchase results may
        // arrive at those times, and nothing is touched without an activity.
        if (!hasActivity()) {
            return;
        }

        Settings.UiSettings uiSettings = getSettings().getUiSettings();

        // Free versions mark the five gated rows as pro, and their switches open a purchase screen
        // instead of enabling. Paid versions get the full descriptions, with clickable links in
        // the background-capture text.
        if (hasActivity() && getAttachedActivity().isFreeVersion()) {
            backgroundVideoCapture.markPro();
            hiddenFolder.markPro();
            replay.markPro();
            disableMetering.markPro();
            disableFocus.markPro();
        } else {
            backgroundVideoCapture.getDescriptionView().setText(ResourcesUtils.getText(R.string.description_background_video_capture));
            backgroundVideoCapture.getDescriptionView().setMovementMethod(LinkMovementMethod.getInstance());
            hiddenFolder.setDescription(ResourcesUtils.getString(R.string.description_hidden_folder));
            replay.setDescription(ResourcesUtils.getString(R.string.description_replay));
            disableMetering.setDescription(ResourcesUtils.getString(R.string.description_disable_metering));
            disableFocus.setDescription(ResourcesUtils.getString(R.string.description_disable_focus));
        }

        // Picture-in-picture needs the feature, device support and background capture turned on.
        // For that reason the background-capture case calls updateUi, which shows or hides this
        // row at once.
        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.PICTURE_IN_PICTURE)
                && DeviceUtils.isPipSupported(getContext()) && uiSettings.isBackgroundVideoCapture(), pictureInPicture);
        ViewUtils.visible(hasActivity() && getAttachedActivity().isFreeVersion(), howToHelpItem);
        // The storage path is kept as a document-tree URI string. Empty means the default folder,
        // and the row then shows the default label. A long press on the row clears the path back
        // to empty.
        setFolder.setValue(!TextUtils.isEmpty(uiSettings.getStoragePath())
                ? FileUtils.getFolderPath(Uri.parse(uiSettings.getStoragePath()))
                : ResourcesUtils.getString(R.string.default_string));

        // On SD card storage, a warning sentence is appended to the description, and that final
        // sentence is highlighted.
        if (FileUtils.isSdCard()) {
            String description = ResourcesUtils.getString(R.string.description_set_folder)
                    + " " + ResourcesUtils.getString(R.string.warning_sdcard);
            setFolderDescription.setText(description);
            ResourcesUtils.highlightLastSentence(setFolderDescription);
        } else {
            setFolderDescription.setText(R.string.description_set_folder);
        }

        tapToSetMetering.setSwitchState(uiSettings.isTapToSetMeteringRegion());
        confirmStopCapture.setSwitchState(uiSettings.isConfirmStopCaptureAction());
        audioLevel.setSwitchState(uiSettings.isAudioLevelIndicatorVisible());
        replay.setSwitchState(uiSettings.isAllowReplay());
        // Duration and speed sliders appear only while replay is allowed. The replay switch
        // handler toggles them the same way.
        ViewUtils.visible(uiSettings.isAllowReplay(), duration, speed);
        disableMetering.setSwitchState(uiSettings.isDisableMetering());
        disableFocus.setSwitchState(uiSettings.isDisableFocus());

        switchScenarioFromStick.setSwitchState(uiSettings.isZoomStickScenarioSwitch());
        playAudioOverlays.setSwitchState(uiSettings.isPlayAudioOverlays());
        muteNotification.setSwitchState(uiSettings.isMuteNotifications());
        volumeButton.setSwitchState(uiSettings.isVolumeButton());
        backgroundVideoCapture.setSwitchState(uiSettings.isBackgroundVideoCapture());
        pictureInPicture.setSwitchState(uiSettings.isPictureInPicture());
        hiddenFolder.setSwitchState(uiSettings.isSaveToHiddenMediaFolder());

        // Replay duration snaps to whole steps from 5 to 20. onValueChanged expects the value to
        // come back as an Integer.
        duration.update(new ValueQuantizerInteger(5, 20, 1), uiSettings.getReplayDuration());
        float uiSettingsSpeed = uiSettings.getReplaySpeed();

        // A stored speed of exactly 0 is shown as 1, because 0 lies below the slider's 0.1
        // minimum.
        if (Float.compare(uiSettingsSpeed, 0f) == 0) {
            uiSettingsSpeed = 1f;
        }

        // Replay speed runs from 0.1 to 4.0 in steps of 0.1. onValueChanged expects a Float back.
        speed.update(new ValueQuantizerFloat(0.1f, 4.0f, 0.1f), uiSettingsSpeed);
        flipSelfies.setSwitchState(uiSettings.isSelfiePreview());
        rotatePreview.setSwitchState(uiSettings.isRotatePreview());
        // The orientation setting is an index into the orientations string array, which the
        // lock-orientation picker writes as a position.
        lockOrientation.setValue(ResourcesUtils.getStringArray(R.array.orientations).get(uiSettings.getOrientation()));
        phiGrid.setSwitchState(uiSettings.isDrawPhiGrid());
        attentionIndicator.setSwitchState(uiSettings.isAttentionIndicatorVisible());
        horizonIndicator.setSwitchState(uiSettings.isHorizonIndicatorVisible());
        // The horizon indicator needs an accelerometer and is hidden on Chromebooks. The vertical
        // indicator also needs its feature flag.
        boolean showHorizonIndicator = DeviceUtils.hasAccelerometer(getContext()) && !DeviceUtils.isChromebook(getContext());
        ViewUtils.visible(showHorizonIndicator, horizonIndicator);
        ViewUtils.visible(showHorizonIndicator && isFeatureEnabled(PurchaseFragment.Feature.VERTICAL_LINE_INDICATOR), verticalIndicator);
        verticalIndicator.setSwitchState(uiSettings.isVerticalIndicatorVisible());
        symmetryIndicator.setSwitchState(uiSettings.isSymmetryIndicatorVisible());
        CaptureConfig captureConfig = getSettings().getUiStreaming().getCaptureConfig();
        // Audio focus lives in the streaming capture config rather than UiSettings. When there is
        // no config, the switch shows off.
        boolean audioFocusActive = captureConfig == null ? false : captureConfig.getAudio().isEnableAudioFocus();
        audioFocusOnZoom.setSwitchState(audioFocusActive);
        enhancePhoto.setSwitchState(uiSettings.isEnhancePhoto());

        // Enhance photo is hidden when the session reports no OpenGL parameters.
        if (getSession().isNoOpenGlParams()) {
            ViewUtils.gone(enhancePhoto);
        }

        delayPhoto.setSwitchState(uiSettings.isDelayPhoto());

        // Status and navigation bar toggles are hidden on Chromebooks.
        ViewUtils.visible(!DeviceUtils.isChromebook(getContext()), statusBar, navigationBar);
        statusBar.setSwitchState(uiSettings.isStatusBarVisible());
        navigationBar.setSwitchState(uiSettings.isNavigationBarVisible());
        minimizeButton.setSwitchState(uiSettings.isMinimizeButtonVisible());
        zoomButtons.setSwitchState(uiSettings.isShowZoomButtons());
        cameraFacingButton.setSwitchState(uiSettings.isChangeCameraFacing());
        galleryButton.setSwitchState(uiSettings.isGalleryButton());

        darkThemeItem.setValue(FilmItApp.getInstance().getDarkThemeModeName());

        boolean isTapToMeteringAvailable = false;
        boolean isDisableFocusAvailable = false;
        boolean isFlipSelfiesAvailable = false;

        // Each capability is ORed across all cameras, so a row is shown if any camera qualifies.
        // For example, a back camera with AF metering and a movable lens plus a fixed-lens front
        // camera with no metering: tap-to-meter is shown (from the back), disable focus is shown
        // (from the back), and flip selfies is shown (from the front).
        if (listener != null) {
            for (Camera camera : listener.getCameras()) {
                isTapToMeteringAvailable = isTapToMeteringAvailable || camera.isMeteringAfSupported() || camera.isMeteringAeSupported()
                        || !camera.isFixedLens();
                isDisableFocusAvailable = isDisableFocusAvailable || camera.isMeteringAfSupported() && !camera.isFixedLens();
                isFlipSelfiesAvailable = isFlipSelfiesAvailable || camera.isFrontFacing();

                // With several external cameras, the id of the last one in the list is kept.
                if (camera.isExternalCamera()) {
                    externalCameraId = camera.getId();
                }
            }
        }

        ViewUtils.visible(!TextUtils.isEmpty(externalCameraId), hdmiInputSection, hdmiInputPreview);
        ViewUtils.visible(isTapToMeteringAvailable, tapToSetMetering);
        ViewUtils.visible(isDisableFocusAvailable, disableFocus);
        ViewUtils.visible(isFlipSelfiesAvailable, flipSelfies);
        // This second pass shows rotate preview only on Chromebooks that also have the feature.
        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.ROTATE_PREVIEW) && DeviceUtils.isChromebook(getContext()), rotatePreview);

        // Subscribers without a one-time purchase see the upgrade offer, with a highlighted
        // cancellation note. The click listener is attached only in this branch.
        // isPurchasableContent uses the same condition.
        if (hasActivity() && getAttachedActivity().isSubscription() && !getAttachedActivity().isOneTimePurchase()) {
            ViewUtils.visible(oneTimePurchaseItem, oneTimePurchaseInfo);
            String info = ResourcesUtils.getString(R.string.description_one_time) + " "
                    + ResourcesUtils.getString(R.string.cancel_subscription_warning);
            oneTimePurchaseInfo.setText(info);
            ResourcesUtils.highlightLastSentence(oneTimePurchaseInfo);
            oneTimePurchaseItem.setOnClickListener(this);
        } else {
            ViewUtils.gone(oneTimePurchaseItem, oneTimePurchaseInfo);
        }

        smoothZoom.setSwitchState(uiSettings.isSmoothZoomActive());
        // Unlike the loop above, this dereferences listener without a null check, so updateUi
        // depends on the fragment still being attached.
        Camera camera = listener.getCamera();

        if (camera != null) {
            Camera.ImageSettings imageSettings = camera.getImageSettings();

            if (imageSettings != null) {
                // The zoom preset slider spans the camera's own minimum to maximum zoom in 0.1
                // steps. The zoom rows are filled only when the camera has image settings.
                zoomPresetLevel.update(new ValueQuantizerFloat(camera.getMinZoom(), camera.getMaxZoom(), 0.1f), imageSettings.getZoomPreset());
                zoomAnimator.setValue(camera.getZoomAnimatorName(imageSettings.getZoomAnimator()));
                // Smooth zoom duration runs from 0.0 to 1.0 in 0.1 steps.
                smoothZoomDuration.update(new ValueQuantizerFloat(0.0f, 1.0f, 0.1f), imageSettings.getZoomDuration());
            }

            // The switch state is synced only for a logical multi-camera, the same condition under
            // which onViewCreated shows the row.
            if (isFeatureEnabled(PurchaseFragment.Feature.CONTINUOUS_ZOOM)) {
                Camera currentCamera = listener.getCamera();
                boolean isLogicalCamera = currentCamera != null && currentCamera.isLogicalMultiCamera();

                if (isLogicalCamera) {
                    continuousZoom.setSwitchState(uiSettings.isContinuousZoom());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the view first. The switch below only handles this screen's own
        // row ids, and any other id falls through with no effect.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.zoom_animator_item:
                // Without a current camera there are no animators to list, so the picker is not
                // opened. The picker callback writes the selected value into the camera's image
                // settings and the selected name into the row.
                if (listener.getCamera() == null) {
                    return;
                }

                SelectValueFragment.newInstance(listener.getCamera().getZoomAnimatorsList(), R.string.description_zoom_animator)
                        .show(this, zoomAnimator, (selectedValue, selectedValueName) -> {
                            listener.getCamera().getImageSettings().setZoomAnimator(selectedValue);
                            zoomAnimator.setValue(selectedValueName);
                        });
                return;
            case R.id.tips_and_tricks_item:
                // Each click toggles the description between visible and gone.
                ViewUtils.visible(tipsAndTricksDescription.getVisibility() != View.VISIBLE, tipsAndTricksDescription);
                tipsAndTricksItem.rotateArrow(180);
                return;
            case R.id.how_to_help_item:
                ViewUtils.visible(shareLayout.getVisibility() != View.VISIBLE, shareLayout);
                howToHelpItem.rotateArrow(180);
                return;
            case R.id.language_view:
                // The picker is seeded with the saved language. saveLanguage returns true when a
                // change was stored, and only then is the activity restarted so the new locale
                // applies.
                SelectValueFragment.newInstance(ResourcesUtils.getStringArray(R.array.languages), R.string.description_language)
                        .show(this, ResourcesUtils.getString(R.string.language), LocaleUtils.getSelectedLanguage(getContext()),
                                (itemPosition, language) -> {
                                    languageView.setText(LocaleUtils.getFlag(getContext()));

                                    if (LocaleUtils.saveLanguage(getContext(), language)) {
                                        restartDelayed();
                                    }
                                });
                return;
            case R.id.share_button:
                IntentUtils.shareToPopularize(this);
                return;
            case R.id.lock_orientation_item:
                SelectValueFragment.newInstance(ResourcesUtils.getStringArray(R.array.orientations), R.string.description_lock_orientation)
                        .show(this, lockOrientation, (position, name) -> {
                            // The picker position is stored directly as the orientation index that
                            // updateUi uses to look up the label.
                            getSettings().getUiSettings().setOrientation(position);
                            lockOrientation.setValue(name);
                        });
                break;
            case R.id.one_time_purchase_item:
                // Assumes the hosting activity is a BillingActivity. This row only gets a listener
                // in updateUi's subscriber branch.
                if (hasActivity()) {
                    ((BillingActivity) getAttachedActivity()).launchBillingFlowInApp();
                }
                break;
            case R.id.hdmi_input_preview_item:
                // Guarded because externalCameraId is set only when updateUi found an external
                // camera.
                if (!TextUtils.isEmpty(externalCameraId)) {
                    startFragment(HdmiInputPreviewFragment.newInstance(externalCameraId));
                }
                break;
            case R.id.reset_item:
                // The confirmation dialog leads to onOk. onOk replaces all UiSettings with
                // defaults, then resets per-camera zoom values and audio focus, which live outside
                // UiSettings, then notifies the parent and refreshes the UI. Only after that are
                // language and theme reset, restarting the activity if either changed.
                DialogFragment.newInstance(ResourcesUtils.getString(R.string.reset_to_defaults), ResourcesUtils.getString(R.string.description_reset_settings),
                        ResourcesUtils.getString(R.string.reset), true, true)
                        .show(this, new DialogFragment.Listener() {
                            @Override
                            public void onOk() {
                                getSettings().setUiSettings(Settings.UiSettings.getDefaults());
                                Camera camera = listener.getCamera();

                                if (camera != null) {
                                    Camera.ImageSettings imageSettings = camera.getImageSettings();

                                    if (imageSettings != null) {
                                        // The zoom preset is set to a fixed 2.0. The animator and
                                        // duration are taken from the camera's defaults.
                                        imageSettings.setZoomPreset(2.0f);
                                        imageSettings.setZoomAnimator(camera.getDefaultImageSettings().getZoomAnimator());
                                        imageSettings.setZoomDuration(camera.getDefaultImageSettings().getZoomDuration());
                                    }
                                }

                                CaptureConfig captureConfig = getSettings().getUiStreaming().getCaptureConfig();

                                if (captureConfig != null) {
                                    captureConfig.getAudio().setEnableAudioFocus(false);
                                }
                                // Zoom buttons are forced off on top of whatever the defaults
                                // provide.
                                getSettings().getUiSettings().setShowZoomButtons(false);
                                listener.onSettingsChanged();
                                updateUi();
                                boolean resetLanguage = LocaleUtils.resetLanguage(getContext());
                                boolean resetDarkTheme = false;
                                // Theme modes are stored as enum ordinals, so the DEFAULT ordinal
                                // is what the session value is compared against.
                                int firstDarkThemeMode = FilmItApp.DarkThemeMode.DEFAULT.ordinal();

                                if (hasActivity() && FilmItApp.getSession().getDarkThemeMode() != firstDarkThemeMode) {
                                    FilmItApp.getInstance().setDarkThemeMode(firstDarkThemeMode);
                                    // init receives restartDelayed as a callback. resetDarkTheme
                                    // also leads to the direct restartDelayed call below.
                                    FilmItApp.getInstance().init(SettingsFragment.this::restartDelayed);
                                    resetDarkTheme = true;
                                }

                                if (resetLanguage || resetDarkTheme) {
                                    restartDelayed();
                                }
                            }
                        });
                break;
            case R.id.other_apps_item:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                break;
            case R.id.send_feedback_item:
                // Builds a mailto URI from the address in resources and lets the user pick the
                // mail app through a chooser.
                Uri uri = Uri.fromParts("mailto", ResourcesUtils.getString(R.string.mail), null);
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), ResourcesUtils.getString(R.string.send_feedback)));
                return;
            case R.id.terms_of_service_item:
                // Terms are loaded from a bundled HTML asset in a WebViewFragment. The privacy
                // policy below works the same way.
                addChildFragment(WebViewFragment.newInstance("file:///android_asset/terms_of_usage.html", ResourcesUtils.getString(R.string.terms_of_service)).addRevealPoint(), true);
                return;
            case R.id.privacy_policy_item:
                addChildFragment(WebViewFragment.newInstance("file:///android_asset/privacy_policy.html", ResourcesUtils.getString(R.string.privacy_policy)).addRevealPoint(), true);
                return;
            case R.id.view_hidden_files_item:
                addChildFragment(LibraryFragment.newInstance().addRevealPoint());
                return;
            case R.id.set_folder_item:
                // Opens the system folder picker. Request code 2 is handled in onActivityResult.
                // On Android 10 (Q) and later, persistable read and write grants are requested. A
                // missing picker is caught and only printed.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                try {
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case R.id.dark_theme_item:
                // The picker position is the theme mode ordinal. The app theme is re-initialised,
                // with a delayed restart as its callback, only when the position differs from the
                // session's current mode.
                SelectValueFragment.newInstance(FilmItApp.getDarkThemeModeList(), R.string.description_dark_theme)
                        .show(this, darkThemeItem, (position, name) -> {
                            darkThemeItem.setValue(name);

                            if (hasActivity()) {
                                if (FilmItApp.getSession().getDarkThemeMode() != position) {
                                    FilmItApp.getInstance().setDarkThemeMode(position);

                                    FilmItApp.getInstance().init(this::restartDelayed);
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void onBooleanSettingUpdated(int itemId, boolean value) {
        // Each case writes one flag. After the switch, every path that does not return early
        // notifies the parent through onSettingsChanged.
        Settings.UiSettings uiSettings = FilmItApp.getSettings().getUiSettings();

        switch (itemId) {
            case R.id.tap_to_set_metering_item:
                uiSettings.setTapToSetMeteringRegion(value);
                break;
            case R.id.confirm_stop_capture_action_item:
                uiSettings.setConfirmStopCaptureAction(value);
                break;
            case R.id.background_video_capture_item:
                // Free versions cannot turn this on directly. The switch is reverted, a purchase
                // screen opens, and its callback later applies the purchase result. value is
                // forced to false, so the stored setting stays off until a purchase completes.
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    backgroundVideoCapture.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.BACKGROUND_VIDEO_CAPTURE, purchased -> {
                        backgroundVideoCapture.setSwitchState(purchased);
                        uiSettings.setBackgroundVideoCapture(purchased);
                        updateUi();
                    }).addRevealPoint());
                    value = false;
                }

                // updateUi runs so the picture-in-picture row, which depends on this flag, appears
                // or disappears.
                uiSettings.setBackgroundVideoCapture(value);
                updateUi();

                // When enabling and the permissions from getRequiredPermissions are missing, they
                // are requested. The return skips onSettingsChanged for this toggle.
                if (value && !super.arePermissionsGranted()) {
                    handlePermissions();
                    return;
                }
                break;
            case R.id.picture_in_picture_item:
                uiSettings.setPictureInPicture(value);
                break;
            case R.id.mute_notification_item:
                // On Android 6.0 and later, muting needs notification-policy access. Without it,
                // the system access screen opens with request code 1 and the method returns
                // without saving. onActivityResult stores the flag only if access was granted. If
                // no screen can handle the intent, a toast is shown and nothing is stored.
                if (Build.VERSION.SDK_INT > 22) {
                    NotificationManager notificationManager = null;

                    if (hasActivity()) {
                        notificationManager = (NotificationManager) getAttachedActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    }

                    if (value && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                        if (!hasActivity() || intent.resolveActivity(getAttachedActivity().getPackageManager()) == null) {
                            Toast.makeText(getContext(), R.string.failed_to_open_notification_settings, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            startActivityForResult(intent, 1);
                            return;
                        }
                    }
                }

                uiSettings.setMuteNotifications(value);
                break;
            case R.id.volume_button_item:
                uiSettings.setVolumeButton(value);
                break;
            case R.id.switch_scenario_from_stick_item:
                uiSettings.setZoomStickScenarioSwitch(value);
                break;
            case R.id.play_audio_overlays_item:
                uiSettings.setPlayAudioOverlays(value);
                break;
            case R.id.audio_level_item:
                uiSettings.setAudioLevelIndicatorVisible(value);
                break;
            case R.id.replay_item:
                // Same purchase gate as background capture. The duration and speed sliders follow
                // the value that is actually stored, both here and in the purchase callback.
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    replay.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.REPLAY, purchased -> {
                        replay.setSwitchState(purchased);
                        uiSettings.setAllowReplay(purchased);
                        ViewUtils.visible(purchased, duration, speed);
                    }).addRevealPoint());
                    value = false;
                }

                uiSettings.setAllowReplay(value);
                ViewUtils.visible(value, duration, speed);
                break;
            case R.id.disable_metering_item:
                // Same purchase gate. The setting stays off until the purchase callback reports
                // success.
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    disableMetering.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.DISABLE_METERING, purchased -> {
                        disableMetering.setSwitchState(purchased);
                        uiSettings.setDisableMetering(purchased);
                    }).addRevealPoint());
                    value = false;
                }

                uiSettings.setDisableMetering(value);
                break;
            case R.id.disable_focus_item:
                // Same purchase gate as disable metering.
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    disableFocus.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.DISABLE_FOCUS, purchased -> {
                        disableFocus.setSwitchState(purchased);
                        uiSettings.setDisableFocus(purchased);
                    }).addRevealPoint());
                    value = false;
                }

                uiSettings.setDisableFocus(value);
                break;
            case R.id.flip_selfies_item:
                uiSettings.setSelfiePreview(value);
                break;
            case R.id.rotate_preview_item:
                uiSettings.setRotatePreview(value);
                break;
            case R.id.hidden_folder_item:
                // Same purchase gate. The hidden-folder flag is written by the purchase callback.
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    hiddenFolder.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.HIDDEN_FOLDER, purchased -> {
                        hiddenFolder.setSwitchState(purchased);
                        uiSettings.setSaveToHiddenMediaFolder(purchased);
                    }).addRevealPoint());
                    value = false;
                }

                uiSettings.setSaveToHiddenMediaFolder(value);
                break;
            case R.id.phi_grid_item:
                uiSettings.setDrawPhiGrid(value);
                break;
            case R.id.attention_indicator_item:
                uiSettings.setAttentionIndicatorVisible(value);
                break;
            case R.id.horizon_indicator_item:
                uiSettings.setHorizonIndicatorVisible(value);
                break;
            case R.id.vertical_indicator_item:
                uiSettings.setVerticalIndicatorVisible(value);
                break;
            case R.id.symmetry_indicator_item:
                uiSettings.setSymmetryIndicatorVisible(value);
                break;
            case R.id.continuous_zoom_item:
                // Zoom is reset only when the flag actually changes. Logical multi-cameras whose
                // lens type is not WIDE and whose zoom is below 1.0 are set to 1.0. For example,
                // such a camera at 0.6 becomes 1.0, while one at 2.0 is left alone.
                if (uiSettings.isContinuousZoom() != value) {
                    if (listener != null) {
                        for (Camera camera : listener.getCameras()) {
                            if (camera.isLogicalMultiCamera() && camera.getLensType() != Camera.LensType.WIDE && camera.getZoom() < 1.0f) {
                                camera.setZoom(1.0f);
                            }
                        }
                    }
                }

                uiSettings.setContinuousZoom(value);
                break;
            case R.id.smooth_zoom_item:
                // The animator and duration rows are shown or hidden to match the stored value,
                // just as in onViewCreated.
                getSettings().getUiSettings().setSmoothZoomActive(value);
                ViewUtils.visible(getSettings().getUiSettings().isSmoothZoomActive(), zoomAnimator, smoothZoomDuration);
                break;
            case R.id.audio_focus_on_zoom_item:
                // Stored in the capture config rather than UiSettings. When there is no config the
                // toggle is not saved, and updateUi will show it as off.
                CaptureConfig captureConfig = getSettings().getUiStreaming().getCaptureConfig();

                if (captureConfig != null) {
                    captureConfig.getAudio().setEnableAudioFocus(value);
                }
                break;
            case R.id.enhance_photo_item:
                uiSettings.setEnhancePhoto(value);
                break;
            case R.id.delay_photo_item:
                uiSettings.setDelayPhoto(value);
                break;
            case R.id.status_bar_item:
                uiSettings.setStatusBarVisible(value);
                break;
            case R.id.navigation_bar_item:
                uiSettings.setNavigationBarVisible(value);
                break;
            case R.id.zoom_buttons_item:
                getSettings().getUiSettings().setShowZoomButtons(value);
                break;
            case R.id.camera_facing_button_item:
                uiSettings.setChangeCameraFacing(value);
                break;
            case R.id.minimize_button_item:
                uiSettings.setMinimizeButtonVisible(value);
                break;
            case R.id.gallery_button_item:
                uiSettings.setGalleryButton(value);
                break;
        }

        // Reached by every case except the early returns above, so most toggles take effect at
        // once in the parent.
        listener.onSettingsChanged();
    }

    @Override
    public void onValueChanged(SettingBarItem settingItem, Object value) {
        // The boxed type matches the quantizer set in updateUi: an Integer for duration and a
        // Float for the others. Changing a quantizer's type breaks these casts. This method does
        // not call onSettingsChanged.
        switch (settingItem.getId()) {
            case R.id.duration_item:
                FilmItApp.getSettings().getUiSettings().setReplayDuration((Integer) value);
                break;
            case R.id.speed_item:
                FilmItApp.getSettings().getUiSettings().setReplaySpeed((Float) value);
                break;
            case R.id.zoom_preset_level_item:
                if (listener.getCamera() != null) {
                    // The zoom rows write straight into the current camera's image settings.
                    // Nothing is stored when there is no current camera.
                    listener.getCamera().getImageSettings().setZoomPreset((float) value);
                }
                break;
            case R.id.smooth_zoom_duration_item:
                if (listener.getCamera() != null) {
                    listener.getCamera().getImageSettings().setZoomDuration((float) value);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 comes from the mute-notification switch. The flag is saved only if
            // policy access is now granted. Otherwise the setting stays as it was and the switch
            // will reflect that on the next updateUi.
            case 1:
                NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT < 23 || !notificationManager.isNotificationPolicyAccessGranted()) {
                    return;
                }

                FilmItApp.getSettings().getUiSettings().setMuteNotifications(true);

                if (listener != null) {
                    listener.onSettingsChanged();
                }
                break;
            case 2:
                // Request code 2 comes from the folder picker. resultCode is not consulted; a
                // missing intent or URI ends the case without any change.
                if (data == null) {
                    break;
                }

                Uri treeUri = data.getData();

                if (treeUri == null) {
                    break;
                }

                // The tree URI string is saved first so the probe below writes into the chosen
                // folder.
                getSettings().getUiSettings().setStoragePath(treeUri.toString());

                // With the newer storage API, the folder is tested by asking FileUtils for a photo
                // file URI. A usable URI is deleted right away, since only its success matters. A
                // null URI clears the path and shows an error.
                if (FileUtils.NEW_API) {
                    try {
                        Uri fileUri = FileUtils.getPhotoFileUri();

                        if (fileUri != null) {
                            FileUtils.deleteMediaFile(fileUri);
                        } else {
                            getSettings().getUiSettings().setStoragePath("");
                            String error = ResourcesUtils.getString(R.string.failed_to_create_media_file_in_folder);
                            String allowedFolders = FilmItApp.getSession().getAllowedFolders();
                            FilmItApp.getSession().setAllowedFolders("");
                            String allowedFolder = "";

                            // The allowed folder is the text between the first '[' and the first
                            // ']' of the session string. For example, "x [DCIM] y" gives "DCIM",
                            // which is added to the error. The session value is cleared either
                            // way.
                            if (!TextUtils.isEmpty(allowedFolders) && allowedFolders.contains("[") && allowedFolders.contains("]")) {
                                allowedFolder = allowedFolders.substring(allowedFolders.indexOf("[") + 1, allowedFolders.indexOf("]"));
                            }

                            if (!TextUtils.isEmpty(allowedFolder)) {
                                allowedFolders = ResourcesUtils.getString(R.string.allowed_folders, allowedFolder);
                                error += " " + allowedFolders;
                            }

                            showErrorDialog(error, false);
                        }
                    } catch (Exception ex) {
                        // Any failure in the probe shows a generic error, clears the path back to
                        // the default, and reports the exception to Crashlytics.
                        showErrorDialog(R.string.failed_to_create_media_file_in_folder, false);
                        getSettings().getUiSettings().setStoragePath("");
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                // Runs for every picked URI, including ones cleared above, so the row label and
                // the parent both reflect the final path.
                updateUi();

                if (listener != null) {
                    listener.onSettingsChanged();
                }
                break;
        }
    }

    @Override
    public void onPurchaseCompleted() {
        // Analytics failures, including Errors, are caught so the UI refresh below always runs.
        try {
            AnalyticsController.trackPurchaseCompleted(this, PurchaseFragment.Feature.SUBSCRIPTION_EXCHANGE,
                    hasActivity() && getAttachedActivity().isFullVersion());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        updateUi();
    }

    @Override
    public boolean isPurchasableContent() {
        // Same condition that shows the one-time purchase row in updateUi.
        return hasActivity() && getAttachedActivity().isSubscription() && !getAttachedActivity().isOneTimePurchase();
    }

    @Override
    public void onDetach() {
        // Cleared before the base detach runs.
        listener = null;
        super.onDetach();
    }

    /**
     * Extends CameraFragment.Listener, which provides the getCamera and getCameras calls this
     * fragment uses for visibility and zoom settings.
     */
    public interface Listener extends CameraFragment.Listener {

        /**
         * Called after the settings store has been changed, so the parent can apply the new
         * values.
         */
        void onSettingsChanged();
    }
}
