/*
 * Edits the video and audio capture settings for one capture destination and hands the result to a
 * parent fragment as a CaptureConfig. Settings live in public fields: onCreate fills them from the
 * stored config for the destination or from the destination's defaults, and onViewCreated binds
 * the setting rows. Switch, slider and list changes write to the fields and call updateUi, which
 * pushes every field back into its row. applySettings turns the fields into a CaptureConfig that
 * goes out through Listener.onCaptureSettingsConfigured, and onDestroy sends one if nothing was
 * applied. onAttach must find the camera listener before onCreate and onViewCreated run, and
 * camera callbacks re-enable rows that were disabled while the camera reconfigured.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Range;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.destination.CaptureDestination;
import com.software.illusions.unlimited.filmit.model.destination.CustomRtmp;
import com.software.illusions.unlimited.filmit.model.destination.Facebook;
import com.software.illusions.unlimited.filmit.model.destination.Gallery;
import com.software.illusions.unlimited.filmit.model.destination.Twitch;
import com.software.illusions.unlimited.filmit.model.destination.Twitter;
import com.software.illusions.unlimited.filmit.model.destination.Vimeo;
import com.software.illusions.unlimited.filmit.model.destination.YouTube;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.IntentUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.AspectFrameLayout;
import com.software.illusions.unlimited.filmit.widget.CameraPreview;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarMicDelayItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarVolumeItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;
import com.software.illusions.unlimited.filmit.widget.SpaceBarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import unnamed.CameraLog;
import unnamed.Interpolator2;

/**
 * Also acts as a camera callback target and a global layout listener, both registered in
 * onViewCreated and removed in onDestroyView. The fields below are the working copy of the
 * settings; rows only display them, and nothing is stored until applySettings builds a config.
 */
public class CaptureSettingsFragment extends AudioCaptureFragment
        implements ViewTreeObserver.OnGlobalLayoutListener,
        SettingBooleanItem.Listener,
        SettingBarItem.Listener,
        VideoFrameCapture.Listener {

    /**
     * Gallery title used when the title box is empty. updateUi shows a stored title equal to this
     * prefix as an empty box, so the default never appears as typed text.
     */
    public static final String FILE_PREFIX_DEFAULT = "VID_";

    /**
     * Keys of the arguments Bundle written by newInstance and read back in onCreate and getType.
     */
    protected static final String ARG_TYPE = "type";
    protected static final String ARG_DESTINATION = "destination";

    protected static final String ARG_OPENED_DIRECTLY = "opened_directly";

    public static final boolean USE_EXTERNAL_MIC_DEFAULT = true;

    /**
     * Resolved once, when the class is initialised. It is the fallback title for every destination
     * except gallery and custom RTMP, and updateUi hides it in the YouTube title box.
     */
    public static final String DEFAULT_TITLE = ResourcesUtils.getString(R.string.default_stream_title);

    /**
     * Built by setSupportedOptions from the capture type and profile, using the camera's supported
     * lists. It supplies default resolution, frame rate and bitrates, the selectable lists, and
     * the config that applySettings returns.
     */
    protected CaptureDestination captureDestination;

    public boolean singleCameraMode;
    public boolean anamorphicLens;
    /**
     * Only reaches the config while anamorphicLens is on; otherwise applySettings writes a factor
     * of 1 onto the resolution.
     */
    public float lensScaleFactor = 1f;
    /**
     * Kept as a float. applySettings stores both the truncated integer and the exact value, so 2.5
     * becomes a key frame interval of 2 plus an N of 2.5.
     */
    protected float keyframeInterval = 1;

    public boolean gyroMetadata;
    public boolean hevc;
    public boolean hdr;
    /**
     * Zero means no profile has been chosen yet; checkHdrHevcAvailability picks the camera's first
     * profile when HDR is on and this is still zero.
     */
    public long dynamicRange;

    public boolean useExternalMic = USE_EXTERNAL_MIC_DEFAULT;
    public int audioMode;
    /**
     * A value of 0 stays in place when the stored bitrate is auto, and resetSettings restores 0 as
     * well. It is passed unchanged to getStreamingConfig.
     */
    public int videoBitrate = 0;
    public int audioBitrate = 0;
    public int sampleRate = CaptureConfig.Audio.SAMPLE_RATE_44100;
    /**
     * Starts at the highest count the audio capture reports; the channels list later sets it to
     * the chosen index plus one.
     */
    public int channels = AudioFrameCapture.getMaxChannelsCount();
    public int micDelay = 0;

    public boolean acousticEchoCanceler;
    public boolean noiseSuppressor;
    public boolean automaticGainControl;

    /**
     * Parent fragment cast in onAttach and cleared in onDetach. It receives every config this
     * fragment produces.
     */
    @Getter
    public Listener listener;
    /**
     * Destination from the arguments. It selects the stored config id, the title rule, and the
     * name and profile written by applySettings.
     */
    protected CaptureConfig.Destination destination;
    /**
     * Stored config found for the destination in onCreate. A non-null value means an existing
     * destination is being edited, which isDestinationExists tests throughout.
     */
    protected CaptureConfig currentCaptureConfig;

    protected TextView destinationTitle;

    protected ClipboardEditText titleEdit;

    protected SpaceBarItem spaceBarItem;

    public Camera camera;

    public SettingBooleanItem singleCameraItem;
    public SettingItem cameraItem;
    public SettingItem resolutionItem;
    public AspectFrameLayout viewerMonitorView;
    public CameraPreview cameraAspectMonitorView;
    public CameraPreview cameraAspectPhoneView;
    public AspectFrameLayout viewerPhoneView;
    /**
     * Built as a single-value range (fps, fps) when loaded, reset or recovered, though the fps
     * list may hand back any supported range. Its upper bound is read as the frame rate.
     */
    public Range fpsRange;
    public CaptureConfig.Resolution resolution;
    /**
     * Fixed 1920x1080 targets that size the monitor and phone aspect previews in
     * updateAspectViews. They are passed as height then width.
     */
    public final CaptureConfig.Resolution monitorTargetResolution = new CaptureConfig.Resolution(1920, 1080, 30);
    public final CaptureConfig.Resolution phoneTargetResolution = new CaptureConfig.Resolution(1920, 1080, 30);

    public SettingItem fpsItem;
    public SettingItem stabilizationModeItem;

    protected SettingItem videoBitrateItem;
    public SettingBarTextItem keyframeIntervalItem;
    public View proModeTitle;
    public SettingBooleanItem anamorphicLensItem;

    public SettingBarTextItem stretchFactorItem;
    public SettingBooleanItem gyroMetadataItem;
    public SettingBooleanItem hevcItem;
    public SettingBooleanItem hdrItem;
    public SettingItem hdrDynamicRangeItem;
    public SettingBooleanItem externalMicItem;
    public SettingBarMicDelayItem micDelayItem;
    public SettingBarTextItem volumeItem;
    public SettingBarVolumeItem limiterItem;


    public SettingItem audioBitrateItem;
    public SettingItem channelsCountItem;
    public SettingItem audioModeItem;
    public SettingBooleanItem echoCancelerItem;
    public SettingBooleanItem noiseSuppressorItem;
    public SettingBooleanItem autoGainControlItem;

    public SettingItem sampleRateItem;

    /**
     * Set by onGlobalLayout. The previous value lets a layout pass detect that the keyboard has
     * just closed.
     */
    public boolean keyboardVisible;
    public boolean keyboardWasVisible;

    /**
     * Set by applySettings to its saveAsDefault argument, so a later applySettings(false) clears
     * it again. onDestroy sends a fallback config only while this is false.
     */
    protected boolean applied;

    /**
     * Lets updateUi fill the title box once per view, so it does not overwrite what the user
     * types. onDestroyView clears it so a recreated view is filled again.
     */
    private boolean titleLoaded;

    /**
     * Set by the live menu action and read after the exit reveal animation to open the
     * destinations list.
     */
    public boolean openDestinationsListOnExit;
    public boolean openedDirectly = false;
    /**
     * Streaming profile, CUSTOM_RTMP until onCreate reads it from a stored config.
     * setSupportedOptions uses it to pick the destination class for streaming.
     */
    protected CaptureConfig.Destination profile = CaptureConfig.Destination.CUSTOM_RTMP;
    /**
     * Found in onAttach by walking up as far as three parent levels. It stays null when none of
     * them implements CameraFragment.Listener.
     */
    protected CameraFragment.Listener cameraListener;


    /**
     * Writes the type, destination and direct-open flag into the Bundle returned by
     * getArguments(); onCreate and getType read them back.
     */
    public static CaptureSettingsFragment newInstance(CaptureConfig.Type type, CaptureConfig.Destination destination, boolean openedDirectly) {

        CaptureSettingsFragment result = new CaptureSettingsFragment();
        result.getArguments().putSerializable(ARG_TYPE, type);
        result.getArguments().putSerializable(ARG_DESTINATION, destination);
        result.getArguments().putBoolean(ARG_OPENED_DIRECTLY, openedDirectly);

        return result;
    }


    /**
     * The parent must implement Listener, or the cast throws. The camera listener is the first of
     * parent, grandparent and great-grandparent that implements CameraFragment.Listener, checked
     * in that order.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (Listener) getParentFragment();

        if (listener instanceof CameraFragment.Listener) {
            cameraListener = (CameraFragment.Listener) listener;
        } else {
            if (getParentFragment().getParentFragment() instanceof CameraFragment.Listener) {
                cameraListener = (CameraFragment.Listener) getParentFragment().getParentFragment();
            } else {
                if (getParentFragment().getParentFragment().getParentFragment() instanceof CameraFragment.Listener) {
                    cameraListener = (CameraFragment.Listener) getParentFragment().getParentFragment().getParentFragment();
                }
            }
        }
    }

    /**
     * Two loading paths. An existing destination copies every setting from its stored config,
     * while a new one first calls loadCamera so captureDestination exists and then takes its
     * defaults. The second loadCamera call rebuilds captureDestination with the profile that is
     * now known, and swaps an unsupported resolution or frame rate for the destination default.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destination = (CaptureConfig.Destination) getArguments().getSerializable(ARG_DESTINATION);
        currentCaptureConfig = getCurrentCaptureConfig();
        openedDirectly = getArguments().getBoolean(ARG_OPENED_DIRECTLY);

        if (isDestinationExists()) {
            singleCameraMode = currentCaptureConfig.getVideo().isSingleCameraMode();
            keyframeInterval = currentCaptureConfig.getVideo().getKeyFrameIntervalN();
            anamorphicLens = currentCaptureConfig.getVideo().isAnamorphicLens();
            lensScaleFactor = currentCaptureConfig.getVideo().getResolution().getLensScaleFactor();
            gyroMetadata = currentCaptureConfig.getVideo().isGyroMetadata();
            hevc = currentCaptureConfig.getVideo().isHevc();
            hdr = currentCaptureConfig.getVideo().isHdr();
            dynamicRange = currentCaptureConfig.getVideo().getDynamicRange();
            audioMode = currentCaptureConfig.getAudio().getAudioMode();
            useExternalMic = currentCaptureConfig.getAudio().isUseExternalMic();
            profile = currentCaptureConfig.getProfile();
            micDelay = currentCaptureConfig.getAudio().getMicDelay();
            channels = currentCaptureConfig.getAudio().getChannels();
            acousticEchoCanceler = currentCaptureConfig.getAudio().isAcousticEchoCanceler();
            noiseSuppressor = currentCaptureConfig.getAudio().isNoiseSuppressor();
            automaticGainControl = currentCaptureConfig.getAudio().isAutomaticGainControl();
            resolution = currentCaptureConfig.getVideo().getResolution(2);
            // The stored config holds one frame rate, so it becomes a range with equal bounds; for
            // example 30 gives (30, 30).
            int fps = currentCaptureConfig.getVideo().getFps();
            fpsRange = new Range<>(fps, fps);

            CaptureConfig.Bitrate videoBitrateConfig = currentCaptureConfig.getVideo().getBitrate();
            // An auto bitrate leaves the field at 0 instead of copying an initial value.
            if (!videoBitrateConfig.isAuto()) {
                videoBitrate = videoBitrateConfig.getInitialBitrate();
            }
            CaptureConfig.Bitrate audioBitrateConfig = currentCaptureConfig.getAudio().getBitrate();
            if (!audioBitrateConfig.isAuto()) {
                audioBitrate = audioBitrateConfig.getInitialBitrate();
            }
            sampleRate = currentCaptureConfig.getAudio().getSampleRate();
        } else {
            loadCamera();
            // captureDestination stays null when loadCamera found no camera or the profile matched
            // no destination class, and the defaults are then skipped.
            if (captureDestination != null) {
                resolution = captureDestination.getDefaultResolution();
                Integer fps = captureDestination.getFpsRange().first;
                fpsRange = new Range<>(fps, fps);
                videoBitrate = captureDestination.getDefaultVideoBitrate();
                audioBitrate = captureDestination.getDefaultAudioBitrate();
                sampleRate = captureDestination.getDefaultSampleRate();
            }
        }

        if (resolution == null) {
            // Records the camera count from the camera listener to help trace why no resolution
            // could be found.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Capture settings fragment:" + cameraListener.getCameras().size()));
        } else {
            // work on a copy so the stored config is not changed in place
            resolution = new CaptureConfig.Resolution(resolution);
        }

        // Runs for both paths. In the existing-destination path this is the first call that builds
        // captureDestination, which updateFreeSpaceBar and the list rows depend on.
        loadCamera();

        // Starts audio capture through the base class so the level indicator can run while
        // settings are open. Packets arrive in handleProcessedAudioPacket, which frees them.
        if (isFeatureEnabled(PurchaseFragment.Feature.IDLE_AUDIO_LEVEL_INDICATOR)) {
            prepareForStart();
            start(null);
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * The value's type depends on the row: Integer for mic delay and limiter, Float for stretch
     * factor, key frame interval and volume. Volume and limiter are written straight to the global
     * settings at once, while the other values wait for applySettings.
     */
    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        if (item.getId() == R.id.mic_delay_item) {
            micDelay = (Integer)value;
        } else if(item.getId() == R.id.stretch_factor_item) {

            lensScaleFactor = (Float)value;
        } else if (item.getId() == R.id.keyframe_interval_item) {
            keyframeInterval = (Float) value;

        } else if (item.getId() == R.id.volume_item) {
            FilmItApp.getSettings().setGain((Float)value);
        } else if (item.getId() == R.id.limiter_item) {
            FilmItApp.getSettings().setAudioLimitLevel((Integer) value);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_capture_settings;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.CAPTURE_SETTINGS;
    }

    /**
     * Binds every row before the final updateUi, because updateUi writes to most of these fields
     * without null checks. Registering as a camera listener comes last, so camera callbacks only
     * arrive once the rows exist.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus moves to the root view so the title box does not take focus and raise the keyboard
        // when the screen opens.
        view.requestFocus();

        setActionBarTitle(R.string.video_settings);

        destinationTitle = view.findViewById(R.id.destination_title);
        destinationTitle.setText(destination.toString());


        TextView destinationDescription = view.findViewById(R.id.destination_description);
        destinationDescription.setMovementMethod(LinkMovementMethod.getInstance());
        destinationDescription.setOnClickListener(this);

        //title

        titleEdit = view.findViewById(R.id.title_edit);

        spaceBarItem = view.findViewById(R.id.space_bar_item);

        //start capture
        View view_item = view.findViewById(R.id.start_capture_item);

        view_item.setOnClickListener(this);
        view.findViewById(R.id.record_audio_item).setOnClickListener(this);

        //single camera
        singleCameraItem = view.findViewById(R.id.single_camera_item);
        singleCameraItem.setListener(this);
        ResourcesUtils.highlightLastSentence(singleCameraItem.getDescriptionView());

        cameraItem = view.findViewById(R.id.camera_item);
        cameraItem.setOnClickListener(this);
        resolutionItem = view.findViewById(R.id.resolution_item);
        resolutionItem.setOnClickListener(this);

        viewerMonitorView = view.findViewById(R.id.viewer_monitor_view);
        cameraAspectMonitorView = view.findViewById(R.id.camera_aspect_monitor_view);

        viewerPhoneView = view.findViewById(R.id.viewer_phone_view);
        cameraAspectPhoneView = view.findViewById(R.id.camera_aspect_phone_view);

        // Read again here because the camera may have changed between onCreate and view creation.
        camera = cameraListener.getCamera();

        // Marks the session as having capture settings open; onDestroyView clears the mark.
        FilmItApp.getSession().setCaptureSettingsOpened(true);

        // With no stored config the mode comes from what the camera supports. With a stored config
        // it comes from the camera's current image settings: OIS on gives SLOW_MOVEMENT, otherwise
        // EIS on gives FAST_MOVEMENT, otherwise STATIC. The result is only shown here, not sent to
        // the camera.
        Camera.StabilizationMode stabilizationMode = Camera.StabilizationMode.STATIC;
        if (currentCaptureConfig == null) {
            stabilizationMode = getStabilizationMode();
        } else {
            if (camera != null && camera.getImageSettings() != null) {
                Camera.ImageSettings imageSettings = camera.getImageSettings();

                if (imageSettings.getOisMode() == CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    stabilizationMode = Camera.StabilizationMode.SLOW_MOVEMENT;
                } else if (imageSettings.getEisMode() == CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                    stabilizationMode = Camera.StabilizationMode.FAST_MOVEMENT;
                } else {
                    stabilizationMode = Camera.StabilizationMode.STATIC;
                }
            }
        }

        // Both aspect previews attach to the camera listener, tagged with this class's simple
        // name, and are stopped in onDestroyView.
        cameraAspectMonitorView.start(cameraListener, getClass().getSimpleName());
        cameraAspectPhoneView.start(cameraListener, getClass().getSimpleName());


        fpsItem = view.findViewById(R.id.fps_item);
        fpsItem.setOnClickListener(this);
        videoBitrateItem = view.findViewById(R.id.video_bitrate_item);
        videoBitrateItem.setOnClickListener(this);

        keyframeIntervalItem = view.findViewById(R.id.keyframe_interval_item);
        // findViewById returns null when the inflated layout lacks the id, so each of these
        // optional rows is null-checked before use.
        if (keyframeIntervalItem != null) {
            keyframeIntervalItem.setListener(this);
        }

        stabilizationModeItem = view.findViewById(R.id.stabilization_mode_item);
        // The row is shown only when the camera supports stabilization modes, and is clickable
        // only when a camera exists, because the click handler asks the camera for its mode list.
        ViewUtils.visible(camera != null && camera.isStabilizationModeSupported(), stabilizationModeItem);
        if (camera != null) {
            stabilizationModeItem.setValue(camera.getStabilizationModeName(stabilizationMode.ordinal()));
            stabilizationModeItem.setOnClickListener(this);
        }
        proModeTitle = view.findViewById(R.id.pro_mode_title);
        if (proModeTitle != null) {
            // The pro mode heading shows only for a version that is not full while all features
            // are enabled.
            ViewUtils.visible(hasActivity() && !getAttachedActivity().isFullVersion() && getAttachedActivity().isAllFeaturesEnabled(), proModeTitle);
        }

        anamorphicLensItem = view.findViewById(R.id.anamorphic_lens_item);
        if (anamorphicLensItem != null) {
            ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.ANAMORPHIC_LENS), anamorphicLensItem);
            anamorphicLensItem.setListener(this);
        }

        stretchFactorItem = view.findViewById(R.id.stretch_factor_item);
        if (stretchFactorItem != null) {
            ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.ANAMORPHIC_LENS), stretchFactorItem);
            stretchFactorItem.setListener(this);

        }

        gyroMetadataItem = view.findViewById(R.id.gyro_metadata_item);
        if (gyroMetadataItem != null) {
            gyroMetadataItem.setListener(this);
            ViewUtils.visible(DeviceUtils.hasGyroscope(getContext()) && isFeatureEnabled(PurchaseFragment.Feature.GYRO_METADATA), gyroMetadataItem);
            // The stabilization tip is appended to the description, and the link movement method
            // makes any links in that text clickable.
            gyroMetadataItem.getDescriptionView().setText(ResourcesUtils.getText(R.string.description_external_stabilization) +
                    " " + ResourcesUtils.getText(R.string.tip_external_stabilization));
            gyroMetadataItem.getDescriptionView().setMovementMethod(LinkMovementMethod.getInstance());
        }

        hevcItem = view.findViewById(R.id.hevc_item);
        if (hevcItem != null) {
            ViewUtils.visible(DeviceUtils.isHevcSupported() && isFeatureEnabled(PurchaseFragment.Feature.HEVC), hevcItem);
            hevcItem.setListener(this);
        }

        hdrItem = view.findViewById(R.id.hdr_item);
        if (hdrItem != null) {
            hdrItem.setListener(this);
            // HDR needs API 33 (TIRAMISU) or later, a camera, the HDR feature and camera HDR
            // support, all at once.
            ViewUtils.visible(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && camera != null && isFeatureEnabled(PurchaseFragment.Feature.HDR) && camera.isHdrSupported(), hdrItem);
        }

        hdrDynamicRangeItem = view.findViewById(R.id.hdr_dynamic_range_item);
        if (hdrDynamicRangeItem != null) {
            hdrDynamicRangeItem.setOnClickListener(this);
        }
        volumeItem = view.findViewById(R.id.volume_item);
        volumeItem.setDescription(ResourcesUtils.getString(R.string.description_audio_mixer));
        volumeItem.setListener(this);

        limiterItem = view.findViewById(R.id.limiter_item);
        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.AUDIO_LIMITER), limiterItem);
        // The limiter gets its listener only when the feature is enabled, matching the visibility
        // set just above.
        if (isFeatureEnabled(PurchaseFragment.Feature.AUDIO_LIMITER)) {
            limiterItem.setVolume(false);
            limiterItem.setListener(this);
        }

        externalMicItem = view.findViewById(R.id.external_mic_item);
        externalMicItem.setListener(this);
        ResourcesUtils.highlightLastSentence(externalMicItem.getDescriptionView());

        micDelayItem = view.findViewById(R.id.mic_delay_item);
        micDelayItem.setListener(this);
        // The mic delay slider is bounded and stepped by the audio config's mic delay limits.
        // updateUi hides this row on every refresh.
        ValueQuantizerInteger micDelayQuantizer = new ValueQuantizerInteger(CaptureConfig.Audio.MIC_DELAY_MIN, CaptureConfig.Audio.MIC_DELAY_MAX, CaptureConfig.Audio.MIC_DELAY_STEP);
        micDelayItem.update(micDelayQuantizer, micDelay);

        sampleRateItem = view.findViewById(R.id.sample_rate_item);
        sampleRateItem.setOnClickListener(this);
        audioBitrateItem = view.findViewById(R.id.audio_bitrate_item);
        audioBitrateItem.setOnClickListener(this);
        channelsCountItem = view.findViewById(R.id.channels_count_item);
        if (channelsCountItem != null) {
            channelsCountItem.setOnClickListener(this);

            // With no stereo capture support the channels row is removed from layout, so the count
            // stays at the value loaded.
            if (!DeviceUtils.isStereoAudioCaptureSupported()) {
                ViewUtils.gone(channelsCountItem);
            }
        }
        audioModeItem = view.findViewById(R.id.audio_mode_item);
        audioModeItem.setOnClickListener(this);

        echoCancelerItem = view.findViewById(R.id.echo_canceler_item);
        echoCancelerItem.setListener(this);

        noiseSuppressorItem = view.findViewById(R.id.noise_suppressor_item);
        noiseSuppressorItem.setListener(this);

        autoGainControlItem = view.findViewById(R.id.auto_gain_control_item);
        autoGainControlItem.setListener(this);


        setHasOptionsMenu(true);

        // Feeds onGlobalLayout, which detects the soft keyboard by comparing window heights.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        view.findViewById(R.id.reset_item).setOnClickListener(this);

        // First fill of every row from the fields loaded in onCreate.
        updateUi();

        // Subscribes to onCameraOpened and the other camera callbacks below; onDestroyView
        // unsubscribes.
        cameraListener.getCameraListeners().add(this);
    }

    /**
     * Resets both previews' buffer size on every resume, because the previews keep running across
     * pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        cameraAspectMonitorView.setDefaultBufferSize();
        cameraAspectPhoneView.setDefaultBufferSize();
    }

    /**
     * Each case updates its field and refreshes the UI only when the value actually changed. For a
     * paid feature in the free version, turning it on flips the switch back off, opens the
     * purchase screen and continues as if off; the purchase result later sets both the switch and
     * the field.
     */
    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        switch (id) {
            case R.id.anamorphic_lens_item: {
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    anamorphicLensItem.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.ANAMORPHIC_LENS, new PurchaseFragment.Listener() {
                        @Override
                        public void onPurchaseResult(boolean result) {
                            anamorphicLensItem.setSwitchState(result);
                            anamorphicLens = result;
                            updateUi();
                        }
                    }).addRevealPoint());
                    value = false;
                }
                if (anamorphicLens != value) {
                    anamorphicLens = value;
                    updateUi();
                }
                break;
            }
            case R.id.auto_gain_control_item: {
                if (automaticGainControl != value) {
                    automaticGainControl = value;
                    updateUi();
                }
                break;
            }
            case R.id.echo_canceler_item: {
                if (acousticEchoCanceler != value) {
                    acousticEchoCanceler = value;
                    updateUi();
                }
                break;
            }
            case R.id.external_mic_item: {
                if (useExternalMic != value) {
                    useExternalMic = value;
                    updateUi();
                }
                break;
            }
            case R.id.gyro_metadata_item: {
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    gyroMetadataItem.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.GYRO_METADATA, new PurchaseFragment.Listener() {
                        @Override
                        public void onPurchaseResult(boolean result) {
                            gyroMetadataItem.setSwitchState(result);
                            gyroMetadata = result;
                            updateUi();
                        }
                    }).addRevealPoint());
                    value = false;
                }
                if (gyroMetadata != value) {
                    gyroMetadata = value;
                    updateUi();
                }
                break;
            }
            // HDR passes hdrForced, so turning HDR on while HEVC is off also turns HEVC on, and a
            // dynamic range profile may be chosen.
            case R.id.hdr_item: {
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    hdrItem.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.HDR, new PurchaseFragment.Listener() {
                        @Override
                        public void onPurchaseResult(boolean result) {
                            hdrItem.setSwitchState(result);
                            hdr = result;
                            checkHdrHevcAvailability(true, false);
                            updateUi();

                        }
                    }).addRevealPoint());
                    value = false;
                }
                if (hdr != value) {
                    hdr = value;
                    checkHdrHevcAvailability(true, false);
                    updateUi();
                }
                break;
            }
            // HEVC passes hevcForced, so turning HEVC off while HDR is on also turns HDR off.
            case R.id.hevc_item: {
                if (hasActivity() && getAttachedActivity().isFreeVersion() && value) {
                    hevcItem.setSwitchState(false);
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.HEVC, new PurchaseFragment.Listener() {
                        @Override
                        public void onPurchaseResult(boolean result) {
                            hevcItem.setSwitchState(result);
                            hevc = result;
                            checkHdrHevcAvailability(false, true);
                            updateUi();
                        }
                    }).addRevealPoint());
                    value = false;
                }
                if (hevc != value) {
                    hevc = value;
                    checkHdrHevcAvailability(false, true);
                    updateUi();
                }
                break;
            }
            case R.id.noise_suppressor_item: {
                if (noiseSuppressor != value) {
                    noiseSuppressor = value;
                    updateUi();
                }
                break;
            }
            case R.id.single_camera_item: {
                if (singleCameraMode != value) {
                    singleCameraMode = value;
                    updateUi();
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Most rows open a SelectValueFragment list and write the chosen entry into a field and its
     * row. Rows whose change restarts the camera are disabled until onCameraOpened enables them
     * again.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.camera_item: {
                // Picking a different camera disables the row and asks the production fragment to
                // switch, which needs cameraListener to be a VideoProductionFragment. The row
                // returns in onCameraOpened.
                SelectValueFragment.newInstance(Camera.getCamerasSelectorList(cameraListener.getCameras()), R.string.description_video_source, true)
                        .show(CaptureSettingsFragment.this, cameraItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                cameraItem.setValue(value);
                                if (camera != null && !camera.getName().equals(value)) {
                                    cameraItem.setEnabled(false);
                                    ((VideoProductionFragment) cameraListener).changeCamera(cameraListener.getCameras().get(index));
                                }
                            }
                        });
                break;
            }
            case R.id.record_audio_item: {
                IntentUtils.openVoiceIt(this);
                break;
            }
            case R.id.destination_description: {
                openGallery();
                break;
            }
            // validateSettings returns true, so this always applies. applySettings(true) marks the
            // settings applied, so onDestroy sends nothing more, and the flags ask to close the
            // old port, start the preview and start capture.
            case R.id.start_capture_item: {
                if (validateSettings()) {
                    listener.onCaptureSettingsConfigured(applySettings(true), true, true, true);
                    finish();
                }
                break;
            }
            case R.id.resolution_item: {
                // Resolutions are limited to those valid for the current frame rate, and the
                // selected index maps straight into this list.
                final List<CaptureConfig.Resolution> capabilities = captureDestination.getResolutions(fpsRange);
                SelectValueFragment.newInstance(CaptureConfig.Resolution.getSelectorList(capabilities), R.string.description_resolution, true)
                        .show(CaptureSettingsFragment.this, resolutionItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                CaptureConfig.Resolution newResolution = capabilities.get(index);
                                if (!resolution.equals(newResolution)) {
                                    resolutionItem.setValue(newResolution.toString());
                                    resolution = newResolution;
                                    // The config is pushed only when the list offered more than
                                    // one choice. The resolution and fps rows stay disabled until
                                    // onCameraOpened reports the reconfigured camera.
                                    if (capabilities.size() > 1) {
                                        resolutionItem.setEnabled(false);
                                        fpsItem.setEnabled(false);
                                        if (listener != null) {
                                            listener.onCaptureSettingsConfigured(applySettings(false), false, false, false);
                                        } else {
                                            CameraLog.logMessage("Resolution Item NULL listener", FirebaseCrashlytics.getInstance());
                                        }
                                        updateFreeSpaceBar();
                                        updateAspectViews();
                                    }
                                }
                            }
                        });
                break;
            }
            case R.id.stabilization_mode_item: {
                // The list index goes through the camera's own mapping to a mode ordinal, so list
                // order need not match the enum order.
                SelectValueFragment.newInstance(camera.getStabilizationModeSelectorList(), R.string.description_stabilization_mode)
                        .show(CaptureSettingsFragment.this, stabilizationModeItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                setStabilizationMode(Camera.StabilizationMode.values()[camera.getStabilizationMode(index)]);
                            }
                        });
                break;
            }
            case R.id.fps_item: {
                // Frame rate ranges are limited to those valid for the current resolution; the
                // chosen range is stored as-is and may have unequal bounds.
                final List<Range<Integer>> fpsRanges = captureDestination.getFpsRanges(resolution);
                SelectValueFragment.newInstance(Camera.getFpsSelectorList(fpsRanges), R.string.description_frame_rate, true)
                        .show(CaptureSettingsFragment.this, fpsItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                Range newFpsRange = fpsRanges.get(index);
                                if (!fpsRange.equals(newFpsRange)) {
                                    fpsItem.setValue(value);
                                    fpsRange = newFpsRange;

                                    if (fpsRanges.size() > 1) {
                                        resolutionItem.setEnabled(false);
                                        fpsItem.setEnabled(false);
                                        listener.onCaptureSettingsConfigured(applySettings(false), false, false, false);
                                        updateFreeSpaceBar();
                                    }
                                }
                            }
                        });
                break;
            }

            case R.id.video_bitrate_item: {
                // Labels and values come from the same destination maximum, so the selected index
                // matches in getBitrates.
                SelectValueFragment.newInstance(VideoFrameCapture.getBitrateSelectorList(captureDestination.getMaxVideoBitrate()), R.string.description_bitrate)
                        .show(CaptureSettingsFragment.this, videoBitrateItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                videoBitrate = VideoFrameCapture.getBitrates(captureDestination.getMaxVideoBitrate()).get(index);
                                videoBitrateItem.setValue(VideoFrameCapture.getBitrateString(videoBitrate));
                                updateFreeSpaceBar();
                            }
                        });
                break;
            }

            case R.id.hdr_dynamic_range_item: {

                // The names list and the camera's profile list are read by the same index, so they
                // must stay in the same order.
                ArrayList<String> dynamicRanges = camera.getDynamicRangeSelectorList();
                SelectValueFragment.newInstance(dynamicRanges, R.string.description_dynamic_range, false)
                        .show(CaptureSettingsFragment.this, hdrDynamicRangeItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                hdrDynamicRangeItem.setValue(dynamicRanges.get(index));
                                dynamicRange = camera.getDynamicRangeProfiles().get(index);
                            }
                        });
                break;

            }

            case R.id.sample_rate_item: {
                SelectValueFragment.newInstance(AudioFrameCapture.getSampleRateSelectorList(), R.string.description_sample_rate)
                        .show(CaptureSettingsFragment.this, sampleRateItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                sampleRate = AudioFrameCapture.getSampleRates().get(index);
                                sampleRateItem.setValue(AudioFrameCapture.getSampleRateString(sampleRate));
                            }
                        });
                break;
            }


            case R.id.audio_bitrate_item: {
                SelectValueFragment.newInstance(AudioFrameCapture.getBitrateSelectorList(), R.string.description_bitrate)
                        .show(CaptureSettingsFragment.this, audioBitrateItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                audioBitrate = AudioFrameCapture.getBitrates().get(index);
                                audioBitrateItem.setValue(AudioFrameCapture.getBitrateString(audioBitrate));
                                updateFreeSpaceBar();
                            }
                        });
                break;
            }

            case R.id.channels_count_item: {
                SelectValueFragment.newInstance(AudioFrameCapture.getChannelsSelectorList(), R.string.description_channels)
                        .show(CaptureSettingsFragment.this, channelsCountItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                // The list starts at one channel: index 0 gives 1 channel, index 1
                                // gives 2.
                                channels = (index + 1);
                                channelsCountItem.setValue("" + channels);
                            }
                        });
                break;
            }

            case R.id.audio_mode_item: {
                String description = CameraLog.newBuilder(Interpolator2.concat(ResourcesUtils.getString(R.string.description_audio_mode), "\n"))
                        .append(ResourcesUtils.getString(R.string.description_audio_mode_detailed))
                        .toString();

                SelectValueFragment.newInstance(AudioFrameCapture.getAudioModeList(), description)
                        .show(CaptureSettingsFragment.this, audioModeItem, new SelectValueFragment.Listener() {
                            @Override
                            public void onValueSelected(int index, String value) {
                                // The mode id is looked up from the chosen label, not from the
                                // index.
                                audioMode = AudioFrameCapture.getAudioModeId(value);
                                audioModeItem.setValue(value);
                                updateFreeSpaceBar();
                            }
                        });
                break;
            }

            // After confirmation, resetSettings restores defaults, the UI is refreshed, and the
            // config is pushed with saveAsDefault false, so applied is cleared.
            case R.id.reset_item: {
                DialogFragment.newInstance(ResourcesUtils.getString(R.string.reset_to_defaults), ResourcesUtils.getString(R.string.description_reset_settings),
                        ResourcesUtils.getString(R.string.reset), true, true)
                        .show(this, new DialogFragment.Listener() {
                            @Override
                            public void onOk() {
                                resetSettings();
                                updateUi();
                                listener.onCaptureSettingsConfigured(applySettings(false), false, false, false);
                            }
                        });
                break;
            }

        }
    }

    /**
     * Undoes the session flag, previews, layout listener and camera listener set up in
     * onViewCreated, and clears titleLoaded so a new view reloads the title.
     */
    @Override
    public void onDestroyView() {
        FilmItApp.getSession().setCaptureSettingsOpened(false);
        cameraAspectMonitorView.stop();
        cameraAspectPhoneView.stop();

        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        cameraListener.getCameraListeners().remove(this);
        titleLoaded = false;

        super.onDestroyView();
    }

    /**
     * Keypad height is the root height minus the bottom of the visible frame. For example a 2000
     * px root with rect.bottom 1200 gives 800, which is above 300 (15 %), so the keyboard counts
     * as visible. The activity is told focus was lost while the keyboard shows.
     */
    @Override
    public void onGlobalLayout() {
        if(!hasActivity()) {
            return;
        }
        final Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);

        final int screenHeight = rootView.getRootView().getHeight();
        final int keypadHeight = screenHeight - rect.bottom;

        keyboardVisible = keypadHeight > screenHeight * 0.15;

        if(hasActivity()) {
            getAttachedActivity().onWindowFocusChanged(!keyboardVisible);
        }

        // When the keyboard has just closed, the root view takes focus back from the title box.
        if(!keyboardVisible) {
            if(keyboardWasVisible) {
                rootView.requestFocus();
            }
        }

        keyboardWasVisible = keyboardVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // In the free version the purchase screen opens, and its result, bought or not, still
            // closes this screen and opens the destinations list. Otherwise it closes directly and
            // onRevealExitAnimationFinished opens the list.
            case R.id.action_live: {
                if (hasActivity() && getAttachedActivity().isFreeVersion()) {
                    addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.LIVE_VIDEO, new PurchaseFragment.Listener() {
                        @Override
                        public void onPurchaseResult(boolean result) {
                            openDestinationsListOnExit = true;
                            finish();
                        }
                    }).addRevealPoint());
                    return true;
                }
                openDestinationsListOnExit = true;
                finish();
                break;
            }

            // Applies and saves like start capture, but asks the listener not to close the old
            // port.
            case R.id.action_done: {
                if (validateSettings()) {
                    listener.onCaptureSettingsConfigured(applySettings(true), false, true, true);
                    finish();
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onDestroy runs before onDetach, so listener is still set. If nothing was applied, an
     * existing destination that is the selected one gets its edits applied and saved; otherwise
     * the listener is given the stored UI config unchanged.
     */
    @Override
    public void onDestroy() {
        if (!applied) {
            if (isDestinationExists()) {
                if (getSettings().getUiStreaming().isCaptureConfigSelected(currentCaptureConfig)) {
                    CaptureConfig captureConfig = validateSettings() ? applySettings(true) : currentCaptureConfig;
                    listener.onCaptureSettingsConfigured(captureConfig, false, false, false);
                } else {
                    CaptureConfig captureConfig = getSettings().getUiStreaming().getCaptureConfig();
                    listener.onCaptureSettingsConfigured(captureConfig, false, false, false);
                }
            } else {
                CaptureConfig captureConfig = getSettings().getUiStreaming().getCaptureConfig();
                listener.onCaptureSettingsConfigured(captureConfig, false, false, false);
            }
        }
        super.onDestroy();
    }

    /**
     * Hides the keyboard before pausing so it does not stay open over the next screen.
     */
    @Override
    public void onPause() {
        if (keyboardVisible) {
            DeviceUtils.hideKeyboardFrom(rootView);
        }

        super.onPause();
    }

    /**
     * The destinations list opens only after the exit animation, and only if the live action
     * requested it.
     */
    @Override
    public void onRevealExitAnimationFinished() {
        super.onRevealExitAnimationFinished();

        if (openDestinationsListOnExit) {
            if (listener != null) {
                listener.onOpenDestinationsList();
            }
        }
    }

    public void openGallery() {
        IntentUtils.openGallery(this);
    }

    /**
     * Receives each built config. The flags say whether to close the old port, start the preview
     * and start capture.
     */
    public interface Listener {
        void onCaptureSettingsConfigured(CaptureConfig captureConfig, boolean closeOldPort, boolean startPreview, boolean startCapture);

        void onOpenDestinationsList();
    }

    /**
     * Refreshes the camera, rebuilds captureDestination from the camera's supported lists, then
     * falls back to the destination's default resolution or first frame rate when the current
     * value is not supported. Membership uses equals, so a range of (60, 60) missing from the list
     * becomes the destination's first fps. With no camera, only a message is logged.
     */
    public final void loadCamera() {
        if(cameraListener != null) {
            camera = cameraListener.getCamera();
        }
        if(camera != null) {
            ArrayList<CaptureConfig.Resolution> resolutionMap = camera.getSupportedResolutions(singleCameraMode);
            ArrayList<Range<Integer>> fpsMap = camera.getSupportedFpsRanges(singleCameraMode);

            setSupportedOptions(resolutionMap, fpsMap);
            if(resolutionMap == null || !resolutionMap.contains(resolution)) {
                resolution = captureDestination.getDefaultResolution();
            }

            if(fpsMap == null || !fpsMap.contains(fpsRange)) {
                Integer fps = captureDestination.getFpsRange().first;
                fpsRange = new Range<>(fps, fps);
            }
        } else {
            CameraLog.logMessage("Capture settings onCreate null camera", FirebaseCrashlytics.getInstance());
        }
    }

    /**
     * Null lists are logged and replaced with empty ones. The destination class depends on the
     * capture type and, for streaming, on profile. Resolutions larger than the destination maximum
     * in either dimension are removed in place from the list passed in. With a 1920x1080 maximum,
     * 3840x2160 goes, and so does 1080x1920, because its height exceeds 1080.
     */
    public final void setSupportedOptions(ArrayList<CaptureConfig.Resolution> resolutionMap,
                                       ArrayList<Range<Integer>> fpsMap) {

        if (resolutionMap == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("No Supported Resolutions " + FilmItApp.getSession().isSingleCamera()));
            resolutionMap = new ArrayList<>();
        }
        if (fpsMap == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("No Supported FPS Ranges " + FilmItApp.getSession().isSingleCamera()));
            fpsMap = new ArrayList<>();
        }

        switch (getType()){
            case RECORD: {
                captureDestination = new Gallery(resolutionMap, fpsMap);
                break;
            }
            case STREAMING: {
                switch (profile) {
                    case YOUTUBE:
                        captureDestination = new YouTube(resolutionMap, fpsMap);
                        break;
                    case FACEBOOK:
                        captureDestination = new Facebook(resolutionMap, fpsMap);
                        break;
                    case TWITCH:
                        captureDestination = new Twitch(resolutionMap, fpsMap);
                        break;
                    case TWITTER:
                        captureDestination = new Twitter(resolutionMap, fpsMap);
                        break;
                    case VIMEO:
                        captureDestination = new Vimeo(resolutionMap, fpsMap);
                        break;
                    case CUSTOM_RTMP:
                        captureDestination = new CustomRtmp(resolutionMap, fpsMap);
                        break;
                    default:
                        captureDestination = null;
                        break;
                }
                break;
            }
            default:
                break;
        }
            CaptureConfig.Resolution maxResolution = captureDestination.getMaxResolution();
            if (maxResolution != null) {

                Iterator<CaptureConfig.Resolution> iterator = resolutionMap.iterator();
                while (iterator.hasNext()) {
                    CaptureConfig.Resolution resolution = iterator.next();
                    if (resolution.getHeight() > maxResolution.getHeight() || resolution.getWidth() > maxResolution.getWidth()) {
                        iterator.remove();
                    }
                }
            }
        }

    /**
     * Builds the config from the fields, first trying to recover a missing destination, resolution
     * or frame rate. It returns null when no resolution can be found, and sets applied to
     * saveAsDefault. Callers pass the result straight to the listener.
     */
    public CaptureConfig applySettings(boolean saveAsDefault) {
        if (captureDestination == null) {
            Camera camera = cameraListener.getCamera();
            FirebaseCrashlytics.getInstance().log("applySettings null captureDestination");
            if (camera != null) {
                setSupportedOptions(camera.getSupportedResolutions(singleCameraMode), camera.getSupportedFpsRanges(singleCameraMode));
            }
        }

        if (resolution == null) {
            FirebaseCrashlytics.getInstance().log("applySettings null resolution");
            if (captureDestination != null) {
                resolution = captureDestination.getDefaultResolution();
            }
        }

        if (resolution == null) {
            return null;
        }

        // The lens factor is stored on the resolution itself, so a turned-off anamorphic lens
        // writes 1 even when a factor was set.
        resolution.setLensScaleFactor(anamorphicLens ? lensScaleFactor : 1f);

        if (fpsRange == null) {
            FirebaseCrashlytics.getInstance().log("applySettings null fpsRange");
            fpsRange = new Range<Integer>(30, 30);
        }

        CaptureConfig captureConfig = captureDestination.getStreamingConfig(resolution, (Integer) fpsRange.getUpper(), videoBitrate, sampleRate, audioBitrate);
        // Editing keeps the stored id so the config replaces the existing one; a new destination
        // gets a random UUID.
        if (isDestinationExists()) {
            captureConfig.setId(currentCaptureConfig.getId());
        } else {
            captureConfig.setId(UUID.randomUUID().toString());
        }

        captureConfig.setName(destination.toString());
        captureConfig.setDestination(destination);
        // Only custom RTMP keeps its chosen streaming profile; every other destination is its own
        // profile.
        captureConfig.setProfile(destination == CaptureConfig.Destination.CUSTOM_RTMP ? profile : destination);

        // Orientation falls back to 1 when cameraListener is not a CameraFragment or the call
        // throws.
        int cameraOrientation = 1;

        try {
            cameraOrientation = ((CameraFragment) cameraListener).getCameraOrientation();
            captureConfig.getVideo().setOrientation(cameraOrientation);
        } catch (Exception ex) {
            ex.printStackTrace();
            captureConfig.getVideo().setOrientation(1);
        }
        if (fpsRange != null) {
            captureConfig.getVideo().setFps((Integer) fpsRange.getUpper());
        } else {
            captureConfig.getVideo().setFps(30);
        }
        captureConfig.getVideo().setDynamicRange(dynamicRange);
        captureConfig.getAudio().setAudioMode(audioMode);
        captureConfig.getAudio().setUseExternalMic(useExternalMic);
        // Turning the external mic off also resets the field, so the UI shows the default delay
        // afterwards.
        if (!useExternalMic) {
            micDelay = CaptureConfig.Audio.MIC_DELAY_DEFAULT;
        }
        captureConfig.getAudio().setMicDelay(micDelay);
        captureConfig.getAudio().setChannels(channels);
        captureConfig.getAudio().setAcousticEchoCanceler(acousticEchoCanceler);
        captureConfig.getAudio().setNoiseSuppressor(noiseSuppressor);
        captureConfig.getAudio().setAutomaticGainControl(automaticGainControl);
        captureConfig.getVideo().setKeyFrameInterval((int) keyframeInterval);
        captureConfig.getVideo().setKeyFrameIntervalN(keyframeInterval);
        captureConfig.getVideo().setSingleCameraMode(singleCameraMode);
        captureConfig.getVideo().setAnamorphicLens(anamorphicLens);
        captureConfig.getVideo().setGyroMetadata(gyroMetadata);
        captureConfig.getVideo().setHevc(hevc);
        captureConfig.getVideo().setHdr(hdr);

        String title;

        // Gallery falls back to the file prefix, custom RTMP gets an empty title, and every other
        // destination falls back to DEFAULT_TITLE.
        switch (destination) {
            case GALLERY: {
                title = titleEdit.getText();
                if (TextUtils.isEmpty(title)) {
                    title = FILE_PREFIX_DEFAULT;
                }

                break;
            }
            case CUSTOM_RTMP: {
                title = "";
                break;
            }
            default: {
                title = titleEdit.getText();
                if (TextUtils.isEmpty(title)) {
                    title = DEFAULT_TITLE;
                }
                break;
            }
        }

        captureConfig.getChannel().setTitle(title);
        // The camera receives the chosen frame rate range directly, as well as having it stored in
        // the config.
        cameraListener.getCamera().setFpsRange(fpsRange);

        this.applied = saveAsDefault;

        return captureConfig;
    }

    /**
     * Picks from what the camera supports, not from its current state: OIS is preferred, then EIS,
     * else STATIC. A missing camera or image settings also gives STATIC.
     */
    public final Camera.StabilizationMode getStabilizationMode() {
        Camera.StabilizationMode stabilizationMode;
        if (camera != null && camera.getImageSettings() != null) {
            if (camera.isOisSupported()) {
                stabilizationMode = Camera.StabilizationMode.SLOW_MOVEMENT;
            } else if (camera.isEisSupported()) {
                stabilizationMode = Camera.StabilizationMode.FAST_MOVEMENT;
            } else {
                stabilizationMode = Camera.StabilizationMode.STATIC;
            }
        } else {
            stabilizationMode = Camera.StabilizationMode.STATIC;
        }

        return stabilizationMode;
    }

    /**
     * Hands the camera the OIS/EIS pair of the mode the way the image settings' OIS and EIS
     * switches do, and shows the mode in its row.
     */
    public void setStabilizationMode(Camera.StabilizationMode stabilizationMode) {
        HashMap<CaptureRequest.Key<?>, Object> stabilizationModes = new HashMap<>();

        // Each mode sets both the EIS and OIS keys, so choosing one form of stabilization always
        // turns the other off.
        switch (stabilizationMode) {
            case STATIC: {
                stabilizationModes.put(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                stabilizationModes.put(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                break;
            }
            case SLOW_MOVEMENT: {
                stabilizationModes.put(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                stabilizationModes.put(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
                break;
            }
            case FAST_MOVEMENT: {
                stabilizationModes.put(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                stabilizationModes.put(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                break;
            }
        }
        // The map reaches the camera only when the camera listener also implements
        // ImageSettingsFragment.Listener.
        if (cameraListener instanceof ImageSettingsFragment.Listener) {
            ((ImageSettingsFragment.Listener) cameraListener).onVideoSettingsChanged(stabilizationModes);
        }
        if (camera != null) {
            stabilizationModeItem.setValue(camera.getStabilizationModeName(stabilizationMode.ordinal()));
        }
    }

    /**
     * Key frame interval used by resetSettings, and the slider minimum when the device cannot take
     * fractional intervals.
     */
    public float getDefaultKeyframeInterval() {
        return 1;
    }

    /**
     * Writes every field into its row. Returns early when there is no camera, leaving the rows as
     * they were. Ends by recomputing the free space bar.
     */
    @Override
    public void updateUi() {
        Camera camera = cameraListener.getCamera();
        if (camera == null) {
            return;
        }

        singleCameraItem.setSwitchState(singleCameraMode);
        ViewUtils.visible(!getSession().isSingleCamera(), singleCameraItem);

        ViewUtils.visible(singleCameraMode, cameraItem);
        cameraItem.setValue(camera.getName());

        // The stored title loads once per view and only for gallery and YouTube. A title equal to
        // the default appears as an empty box, which applySettings turns back into the default.
        if (isDestinationExists() && !titleLoaded) {
            titleLoaded = true;
            switch (destination) {
                case GALLERY: {
                    titleEdit.setText(FILE_PREFIX_DEFAULT.equals(currentCaptureConfig.getChannel().getTitle()) ? "" : currentCaptureConfig.getChannel().getTitle());
                    break;
                }
                case YOUTUBE: {
                    titleEdit.setText(DEFAULT_TITLE.equals(currentCaptureConfig.getChannel().getTitle()) ? "" : currentCaptureConfig.getChannel().getTitle());
                    break;
                }
            }
        }

        if (getType() == CaptureConfig.Type.STREAMING) {
            destinationTitle.setText(profile.toString());
        }

        if (resolution == null) {
            resolutionItem.setValue(ResourcesUtils.getString(R.string.empty));
        } else {
            resolutionItem.setValue(resolution.toString());
        }
        updateAspectViews();
        fpsItem.setValue(fpsRange.getUpper().toString());

        videoBitrateItem.setValue(VideoFrameCapture.getBitrateString(videoBitrate));

        if (keyframeIntervalItem != null) {
            float defaultKeyframeInterval = getDefaultKeyframeInterval();
            // With fractional key frame support the slider runs from 0 to 10 in 0.1 steps;
            // otherwise from the default of 1 to 10.
            float minKeyframe = DeviceUtils.isFloatIFrameSupported() ? 0 : defaultKeyframeInterval;

            ValueQuantizerFloat keyframeQuantizer = new ValueQuantizerFloat(minKeyframe, 10, 0.1f);
            keyframeIntervalItem.update(keyframeQuantizer, keyframeInterval);
        }
        if (anamorphicLensItem != null) {
            anamorphicLensItem.setSwitchState(anamorphicLens);
        }
        if (stretchFactorItem != null) {
            // Stretch factor runs from 1 to 2 in 0.01 steps, and the row shows only while the
            // anamorphic lens is on.
            ValueQuantizerFloat stretchFactorQuantizer = new ValueQuantizerFloat(1f, 2f, 0.01f);
            stretchFactorItem.update(stretchFactorQuantizer, lensScaleFactor);
            ViewUtils.visible(anamorphicLens, stretchFactorItem);
        }
        if (gyroMetadataItem != null) {
            gyroMetadataItem.setSwitchState(gyroMetadata);
        }
        if (hevcItem != null) {
            hevcItem.setSwitchState(hevc);
        }
        if (hdrItem != null) {
            hdrItem.setSwitchState(hdr);
            // The dynamic range row shows only with HDR on, and its name comes from the field
            // camera rather than the local one.
            ViewUtils.visible(hdr, hdrDynamicRangeItem);
            if (hdr) {
                hdrDynamicRangeItem.setValue(this.camera.getDynamicRangeName(dynamicRange));
            }
        }
        ValueQuantizerFloat volumeQuantizer = new ValueQuantizerFloat(CaptureConfig.Audio.MIC_GAIN_MIN_DB, CaptureConfig.Audio.MIC_GAIN_MAX_DB, CaptureConfig.Audio.MIC_GAIN_STEP);
        volumeItem.update(volumeQuantizer, FilmItApp.getSettings().getGain());
        volumeItem.setTitle(ResourcesUtils.getString(R.string.microphone_volume));

        if (isFeatureEnabled(PurchaseFragment.Feature.AUDIO_LIMITER)) {
            ValueQuantizerInteger limiterQuantizer = new ValueQuantizerInteger(CaptureConfig.Audio.AUDIO_LIMITER_MIN, CaptureConfig.Audio.AUDIO_LIMITER_MAX, CaptureConfig.Audio.AUDIO_LIMITER_STEP);
            limiterItem.update(limiterQuantizer, FilmItApp.getSettings().getAudioLimitLevel());
        }

        externalMicItem.setSwitchState(useExternalMic);
        ViewUtils.visible(false, micDelayItem);

        sampleRateItem.setValue(AudioFrameCapture.getSampleRateString(sampleRate));
        audioBitrateItem.setValue(AudioFrameCapture.getBitrateString(audioBitrate));
        channelsCountItem.setValue("" + channels);
        audioModeItem.setValue(AudioFrameCapture.getAudioModeName(audioMode));



        echoCancelerItem.setSwitchState(acousticEchoCanceler);
        // Each audio effect row shows only when the platform reports that effect as available; the
        // switch state is set either way.
        ViewUtils.visible(AcousticEchoCanceler.isAvailable(), echoCancelerItem);

        noiseSuppressorItem.setSwitchState(noiseSuppressor);
        ViewUtils.visible(NoiseSuppressor.isAvailable(), noiseSuppressorItem);

        autoGainControlItem.setSwitchState(automaticGainControl);
        ViewUtils.visible(AutomaticGainControl.isAvailable(), autoGainControlItem);

        updateFreeSpaceBar();
    }

    /**
     * Restores the default UI streaming settings, then resets the fields, taking the video flags
     * and audio mode from the default config when it has one. Stabilization, gain and limiter take
     * effect at once, while the other values need applySettings. The caller refreshes the UI.
     */
    public void resetSettings() {
        getSettings().setUiStreaming(Settings.UiStreaming.getDefaults());

        singleCameraMode = getSettings().getUiStreaming().isSingleCameraMode();

        CaptureConfig captureConfig = getSettings().getUiStreaming().getCaptureConfig();

        videoBitrate = 0;
        keyframeInterval = getDefaultKeyframeInterval();
        setStabilizationMode(getStabilizationMode());

        audioBitrate = 0;
        resolution = captureDestination.getDefaultResolution();
        Integer fps = captureDestination.getFpsRange().first;
        fpsRange = new Range<>(fps, fps);
        anamorphicLens = false;
        lensScaleFactor = 1f;
        gyroMetadata = false;
        hevc = false;
        hdr = false;
        dynamicRange = 0L;
        audioMode = CaptureConfig.Audio.DEFAULT_AUDIO_MODE;
        useExternalMic = USE_EXTERNAL_MIC_DEFAULT;
        micDelay = CaptureConfig.Audio.MIC_DELAY_DEFAULT;
        channels = AudioFrameCapture.getMaxChannelsCount();
        FilmItApp.getSettings().setGain(CaptureConfig.Audio.MIC_GAIN_DEFAULT);
        FilmItApp.getSettings().setAudioLimitLevel(CaptureConfig.Audio.AUDIO_LIMITER_DEFAULT);
        if (captureConfig != null) {
            anamorphicLens = captureConfig.getVideo().isAnamorphicLens();
            lensScaleFactor = captureConfig.getVideo().getResolution().getLensScaleFactor();
            gyroMetadata = captureConfig.getVideo().isGyroMetadata();
            hevc = captureConfig.getVideo().isHevc();
            hdr = captureConfig.getVideo().isHdr();
            audioMode = captureConfig.getAudio().getAudioMode();
        }

        acousticEchoCanceler = false;
        noiseSuppressor = false;
        automaticGainControl = false;
    }

    /**
     * Returns true, so every caller proceeds to apply.
     */
    public boolean validateSettings() {
        return true;
    }

    public boolean isDestinationExists() {
        return currentCaptureConfig != null;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflateMenu(menu, inflater);
    }

    /**
     * An unselected destination gets the normal menu. A selected one gets the live menu only when
     * live video is enabled and the screen was opened directly; otherwise no items are added.
     */
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        if (!isCurrentDestinationSelected()) {
            inflater.inflate(R.menu.capture_settings, menu);
        } else if (isFeatureEnabled(PurchaseFragment.Feature.LIVE_VIDEO) && openedDirectly) {
            inflater.inflate(R.menu.capture_settings_live, menu);
        }
    }

    /**
     * Falls back to RECORD, after logging, when reading or casting the argument throws.
     */
    public final CaptureConfig.Type getType() {
        try {
            return (CaptureConfig.Type) getArguments().getSerializable(ARG_TYPE);
        } catch (Exception ex) {
            CameraLog.logException(ex);
            return CaptureConfig.Type.RECORD;
        }
    }

    /**
     * Selected means the stored UI config targets the same destination as this screen.
     */
    public boolean isCurrentDestinationSelected() {
        CaptureConfig captureConfig = getSettings().getUiStreaming().getCaptureConfig();
        return captureConfig != null && captureConfig.getDestination() == destination;
    }

    /**
     * Layouts of the dialog, value list and purchase screens that this fragment opens.
     */
    @Override
    public int[] getLayoutsForCache() {
        return new int[]{R.layout.fr_dialog, R.layout.fr_select_value, R.layout.fr_purchase};
    }

    /**
     * The phone view is sized first: a fixed height with wrapped width, or in portrait a fixed
     * width with height scaled to the phone target. A dimension of 160 gives 160 * 1080 / 1920 =
     * 90 in integer arithmetic. The previews then get the resolution adjusted for camera
     * orientation.
     */
    public final void updateAspectViews() {

        ViewGroup.LayoutParams monitorLayoutParams = viewerPhoneView.getLayoutParams();
            viewerPhoneView.measure(0,0);
            monitorLayoutParams.height = ResourcesUtils.getDimen(R.dimen.aspect_view_height);
            monitorLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (hasActivity() && getAttachedActivity().isPortraitOrientation()) {
                monitorLayoutParams.width = ResourcesUtils.getDimen(R.dimen.aspect_view_height);
                monitorLayoutParams.height = ((ResourcesUtils.getDimen(R.dimen.aspect_view_height) * phoneTargetResolution.getHeight()) / phoneTargetResolution.getWidth());
            }
            viewerPhoneView.setLayoutParams(monitorLayoutParams);

        if (resolution == null) {
            CameraLog.logMessage("HandleAspectView null resolution", FirebaseCrashlytics.getInstance());
            return;
        }
        // Orientation stays 1 when the camera listener is not a CameraFragment.
        int cameraOrientation = 1;

        try {
            cameraOrientation = ((CameraFragment) cameraListener).getCameraOrientation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CaptureConfig.Resolution videoTargetResolution = CaptureConfig.Video.getResolution(resolution,cameraOrientation);

        viewerMonitorView.setTargetSize(monitorTargetResolution.getHeight(), monitorTargetResolution.getWidth());
        cameraAspectMonitorView.setPreviewSize(videoTargetResolution);
        viewerPhoneView.setTargetSize(phoneTargetResolution.getHeight(), phoneTargetResolution.getWidth());
        cameraAspectPhoneView.setPreviewSize(videoTargetResolution);
    }
    /**
     * The forced flag tells which switch the user just changed, so the conflicting one is adjusted
     * instead of the user's choice.
     */
    public void checkHdrHevcAvailability(boolean hdrForced, boolean hevcForced) {
        // HDR needs HEVC: drop HDR when HEVC was turned off, enable HEVC when HDR was turned on
        if (hdr && !hevc) {
            if (hevcForced) {
                hdr = false;
            }
            else if (hdrForced) { //hdr is forced
                hevc = true;
            }
        }

        // On API 33 or later, HDR with no chosen profile takes the camera's first dynamic range
        // profile.
        if (hdr && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (dynamicRange == 0L && camera != null && camera.isDynamicRangesAvailable()) {
                dynamicRange = camera.getDynamicRangeProfiles().get(0);
            }
        }
    }


    /**
     * Builds a temporary config only to read its maximum video and audio bitrates, and passes
     * their sum to the free space bar. Nothing happens without a resolution or destination.
     */
    public final void updateFreeSpaceBar() {
        if (resolution == null) {
            CameraLog.logMessage("UpdateFreeSpaceBar", FirebaseCrashlytics.getInstance());
            return;
        }
        if (captureDestination == null) {
            return;
        }
        CaptureConfig captureConfig = captureDestination.getStreamingConfig(resolution, (Integer) fpsRange.getUpper(), videoBitrate, sampleRate, audioBitrate);
        spaceBarItem.update(captureConfig.getVideo().getBitrate().getMax() + captureConfig.getAudio().getBitrate().getMax());
    }

    /**
     * Gallery uses one fixed id, so a single gallery config is stored. Custom RTMP uses the id of
     * the entry being edited in the session, and every other destination passes null to the
     * lookup.
     */
    public CaptureConfig getCurrentCaptureConfig() {
        String configId;
        switch (destination) {
            case GALLERY: {
                configId = UUID.fromString("00000000-0000-0000-0000-000000000000").toString();
                break;
            }
            case CUSTOM_RTMP: {
                if (getSession().getRtmpDestinations().getEditingItem() != null) {
                    configId = getSession().getRtmpDestinations().getEditingItem().getId();
                } else {
                    configId = null;
                }
                break;
            }
            default: {
                configId = null;
                break;
            }
        }

        return getSettings().getUiStreaming().getCaptureConfig(configId);
    }

    /**
     * This fragment keeps no audio packets, so each buffer is released once the base class has
     * handled it.
     */
    @Override
    public void handleProcessedAudioPacket(DataBuffer buffer) {
        super.handleProcessedAudioPacket(buffer);

        buffer.free();
    }

    /**
     * A camera that was missing until now triggers loadCamera to build the destination. A frame
     * rate the new camera does not support is replaced and pushed. The camera, resolution and fps
     * rows disabled during reconfiguration are enabled again.
     */
    @Override
    public void onCameraOpened(final String cameraId) {
        boolean cameraNull = camera == null;
        camera = cameraListener.getCamera();
        if (cameraNull) {
            loadCamera();
        }

        ArrayList<Range<Integer>> fpsMap = camera.getSupportedFpsRanges(singleCameraMode);

        if(!fpsMap.contains(fpsRange)) {
            Integer fps = captureDestination.getFpsRange().first;
            fpsRange = new Range<>(fps, fps);
            listener.onCaptureSettingsConfigured(applySettings(false), false, false, false);
        }

        cameraItem.setEnabled(true);
        String name = cameraListener.getCamera().getName();
        cameraItem.setValue(name);

        resolutionItem.setEnabled(true);
        fpsItem.setEnabled(true);

        updateUi();
    }

    /**
     * Falls back to the destination defaults and applies with saveAsDefault true, which marks the
     * settings applied so onDestroy does not send another config.
     */
    @Override
    public void onCameraError(final Exception e) {
        resolution = captureDestination.getDefaultResolution();
        Integer fps = captureDestination.getFpsRange().first;
        fpsRange = new Range<>(fps, fps);

        listener.onCaptureSettingsConfigured(applySettings(true), false, false, false);

    }

    /**
     * The remaining camera callbacks need no action on this screen.
     */
    @Override
    public void onCameraClosed(final String cameraId) {

    }

    @Override
    public void onCameraMeteringChanged(final VideoFrameCapture.MeteringType type, final String cameraId, final boolean locked) {

    }

    @Override
    public void onCameraSettingsUpdated(final Camera.ImageSettings imageSettings) {

    }

    @Override
    public void onCameraReopen(final Camera camera) {


    }

}
