/*
 * Shows the camera's image controls over a live preview and turns the user's edits into Camera2
 * capture-request changes. onAttach takes the parent fragment as the Listener, and a
 * ClassCastException follows if the parent does not implement it. onViewCreated binds every widget
 * and registers this fragment as a camera listener. updateUi decides from camera capabilities and
 * the current ImageSettings which items are visible and what they show, and refreshSettingWidgets
 * rebuilds the slider ranges. Slider, switch and selection callbacks build a map of CaptureRequest
 * keys to values and pass it to onVideoSettingsChanged; the GL adjustments only write
 * ImageSettings and send an empty map.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.Lut;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.CameraPreview;
import com.software.illusions.unlimited.filmit.widget.SettingBarEvItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarExposureItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarImageItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import unnamed.CameraLog;
import unnamed.DelayedTask;

/**
 * Implements four listener interfaces so switches, sliders, slider interaction endings and camera
 * events all call back into this fragment.
 */
public class ImageSettingsFragment extends ChildFragment implements SettingBooleanItem.Listener,
                                                                    SettingBarItem.Listener,
                                                            VideoFrameCapture.Listener,
                                                            SettingBarItem.InteractionListener {
    public static final int DEFAULT_MODE = 0;
    /**
     * 3 seconds, or 3000 ms; this is the delay before the DelayedTask posted when EIS is switched
     * on.
     */
    public static final long AUTO_HIDE_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(3);
    /**
     * Created on the main looper in onAttach, so delayed tasks run on the UI thread; onDetach
     * clears it.
     */
    public Handler uiHandler;
    /**
     * The parent fragment, set in onAttach and nulled in onDetach; it supplies the camera, the
     * camera list and the preview renderer, and it receives every change map.
     */
    public Listener listener;
    public View unavailableContent;
    public View upgradeLayout;
    /**
     * Cached from the listener in onViewCreated and refreshed on each updateUi; while it or its
     * ImageSettings is null, updateUi and refreshSettingWidgets return early.
     */
    public Camera camera;
    public CameraPreview cameraPreview;
    public SettingItem cameraItem;
    public TextView cameraInfoText;

    public SettingBarEvItem evItem;
    public SettingItem exposureModeItem;
    public SettingBooleanItem lockExposureItem;
    public SettingBarTextItem isoItem;
    public SettingBarExposureItem exposureTimeItem;

    public SettingItem whiteBalanceItem;
    public SettingBooleanItem lockWbItem;
    public SettingBarImageItem colorTemperatureItem;

    public SettingItem colorSpaceItem;

    public SettingItem filterItem;

    public SettingItem lutItem;

    public SettingBarTextItem contrastItem;
    public SettingBarTextItem saturationItem;
    public SettingBarTextItem brightnessItem;
    public SettingBarTextItem gammaItem;
    public SettingBarTextItem vibranceItem;

    public SettingItem antiBandingItem;
    public SettingItem effectItem;

    public SettingItem focusModeItem;
    public SettingBarImageItem lensFocusDistanceItem;

    public SettingBooleanItem oisItem;
    public SettingBooleanItem eisItem;

    public View resetItem;

    public SettingItem shadingModeItem;
    public SettingItem edgeModeItem;
    public SettingItem noiseReductionItem;

    public static ImageSettingsFragment newInstance() {
        return new ImageSettingsFragment();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.VIDEO_SETTINGS;
    }

    public Listener getListener() {
        return listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_image_settings;
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[]{R.layout.fr_dialog, R.layout.fr_purchase, R.layout.fr_select_value, R.layout.fr_tone_curve};
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        uiHandler = new Handler(Looper.getMainLooper());
        // The cast throws ClassCastException if the parent does not implement Listener; with no
        // parent the field is null, and onViewCreated fails on its first listener call.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onDetach() {
        // A null token removes every pending callback and message, so a DelayedTask posted for EIS
        // cannot run after detach.
        uiHandler.removeCallbacksAndMessages(null);
        listener = null;
        super.onDetach();
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        View rootView = this.rootView;
        // Re-fits the preview around the centre point using the current cutout size; onViewCreated
        // passes 0 for the first layout.
        ViewUtils.adaptCameraPreviewSize(rootView, rootView.findViewById(R.id.center_point), getCutoutSize());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session flag stays true while this view exists; onDestroyView resets it to false.
        FilmItApp.getSession().setVideoSettingsOpened(true);
        setActionBarTitle(R.string.image_settings);
        ViewUtils.adaptCameraPreviewSize(view, view.findViewById(R.id.center_point), 0);
        camera = listener.getCamera();
        cameraPreview = view.findViewById(R.id.camera_preview);
        // Paired with cameraPreview.stop() in onDestroyView; the class simple name is passed along
        // with the listener.
        cameraPreview.start(listener, getClass().getSimpleName());
        cameraInfoText = view.findViewById(R.id.camera_info);
        upgradeLayout = view.findViewById(R.id.upgrade_layout);
        View upgradeButton = view.findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(this);
        unavailableContent = view.findViewById(R.id.unavailable_content);
        cameraItem = view.findViewById(R.id.camera_item);
        cameraItem.setOnClickListener(this);

        evItem = view.findViewById(R.id.exposure_compensation_item);
        evItem.setListener(this);
        exposureModeItem = view.findViewById(R.id.exposure_mode_item);
        exposureModeItem.setOnClickListener(this);

        lockExposureItem = view.findViewById(R.id.lock_exposure_item);
        lockExposureItem.setListener(this);

        //Sensor sensitivity in ISO arithmetic units
        isoItem = view.findViewById(R.id.iso_item);
        isoItem.setListener(this);
        //Duration of shutter being open
        exposureTimeItem = view.findViewById(R.id.exposure_time_item);
        exposureTimeItem.setListener(this);

        whiteBalanceItem = view.findViewById(R.id.white_balance_item);
        whiteBalanceItem.setOnClickListener(this);

        lockWbItem = view.findViewById(R.id.lock_wb_item);
        lockWbItem.setListener(this);

        colorTemperatureItem = view.findViewById(R.id.color_temperature_item);
        colorTemperatureItem.setListener(this);

        colorSpaceItem = view.findViewById(R.id.color_space_item);
        colorSpaceItem.setOnClickListener(this);

        filterItem = view.findViewById(R.id.filter_item);
        filterItem.setOnClickListener(this);

        lutItem = view.findViewById(R.id.lut_item);
        lutItem.setOnClickListener(this);

        contrastItem = view.findViewById(R.id.contrast_item);
        contrastItem.setListener(this);
        contrastItem.setInteractionListener(this);
        saturationItem = view.findViewById(R.id.saturation_item);
        saturationItem.setListener(this);
        saturationItem.setInteractionListener(this);
        brightnessItem = view.findViewById(R.id.brightness_item);
        brightnessItem.setListener(this);
        brightnessItem.setInteractionListener(this);
        gammaItem = view.findViewById(R.id.gamma_correction_item);
        gammaItem.setListener(this);
        gammaItem.setInteractionListener(this);
        vibranceItem = view.findViewById(R.id.vibrance_item);
        vibranceItem.setListener(this);
        vibranceItem.setInteractionListener(this);

        antiBandingItem = view.findViewById(R.id.anti_banding_item);
        antiBandingItem.setOnClickListener(this);
        effectItem = view.findViewById(R.id.effect_item);
        effectItem.setOnClickListener(this);

        focusModeItem = view.findViewById(R.id.focus_mode_item);
        focusModeItem.setOnClickListener(this);
        lensFocusDistanceItem = view.findViewById(R.id.lens_focus_distance_item);
        lensFocusDistanceItem.setListener(this);
        // Starts hidden; refreshSettingWidgets and updateUi show it only for a camera without a
        // fixed lens that is in AF mode OFF.
        lensFocusDistanceItem.setVisibility(View.GONE);

        oisItem = view.findViewById(R.id.ois_item);
        oisItem.setListener(this);

        eisItem = view.findViewById(R.id.eis_item);
        eisItem.setListener(this);

        resetItem = view.findViewById(R.id.reset_item);
        resetItem.setOnClickListener(this);

        shadingModeItem = view.findViewById(R.id.shading_mode_item);
        shadingModeItem.setOnClickListener(this);
        edgeModeItem = view.findViewById(R.id.edge_mode_item);
        edgeModeItem.setOnClickListener(this);
        noiseReductionItem = view.findViewById(R.id.noise_reduction_mode_item);
        noiseReductionItem.setOnClickListener(this);

        // Registration lets onCameraOpened and onCameraSettingsUpdated refresh the screen;
        // onDestroyView removes it, and the two calls must stay paired.
        listener.getCameraListeners().add(this);
        refreshSettingWidgets();
    }

    /**
     * Rebuilds the slider ranges and values from the camera. ISO uses integer steps of 50 over the
     * camera's range, so a range of 100..3200 gives 63 steps. Exposure time and colour temperature
     * are normalised positions, 0..1 with step 0.01 and 0..100 with step 1, and the camera maps
     * them to sensor values in onValueChanged.
     */
    public final void refreshSettingWidgets() {
        if (camera == null || camera.getImageSettings() == null) {
            return;
        }
        cameraItem.setValue(camera.getName());
        Range<Integer> exposureRange = camera.getEvRange();
        // The EV slider steps by 1 over the compensation index range, starts from getBrightness(),
        // and also receives the camera's EV step.
        evItem.update(new ValueQuantizerInteger(exposureRange.getLower(), exposureRange.getUpper(), 1),
                camera.getImageSettings().getBrightness(), camera.getEvStep());
        if (camera.isIsoChangeSupported()) {
            isoItem.update(new ValueQuantizerInteger(camera.getIsoRange().getLower(), camera.getIsoRange().getUpper(), 50), camera.getImageSettings().getIso());
        }
        if (camera.isExposureTimeSupported()) {
            exposureTimeItem.update(new ValueQuantizerFloat(0, 1, 0.01f), camera.getExposureTime());
        }
        camera.isFrameDurationSupported();
        if (camera.isCustomColorTemperatureSupported()) {
            // The slider value is a 0..100 position; getColorTemperatureByValue turns it back into
            // colour-correction gains.
            colorTemperatureItem.update(new ValueQuantizerInteger(0, 100, 1), camera.getColorTemperatureForWidget());
        }
        // Uses the same visibility rule as updateUi, and the distance slider is only reinitialised
        // while it is visible.
        lensFocusDistanceItem.setVisibility(!camera.isFixedLens() && camera.getImageSettings().getFocusMode() == CaptureRequest.CONTROL_AF_MODE_OFF ? View.VISIBLE : View.GONE);
        if (ViewUtils.isVisible(lensFocusDistanceItem)) {
            lensFocusDistanceItem.update(new ValueQuantizerInteger(0, 100, 1), camera.getFocusDistanceForWidget());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraPreview.setDefaultBufferSize();
    }

    @Override
    public void onDestroyView() {
        FilmItApp.getSession().setVideoSettingsOpened(false);
        listener.getCameraListeners().remove(this);
        cameraPreview.stop();
        super.onDestroyView();
    }

    @Override
    public void onCameraOpened(String cameraId) {
        // Re-enables the camera selector, which the camera-selection callback disables while a
        // different camera is being opened.
        cameraItem.setEnabled(true);
        cameraItem.setValue(listener.getCamera().getName());
        updateUi();
        // updateUi sets visibility first, then refreshSettingWidgets reloads slider ranges for the
        // newly opened camera.
        refreshSettingWidgets();
    }

    @Override
    public void onCameraSettingsUpdated(Camera.ImageSettings newSettings) {
        // Only visibility and values are refreshed here; the ISO, EV, exposure and focus slider
        // ranges are rebuilt only in refreshSettingWidgets or when a slider becomes visible.
        updateUi();
    }

    @Override
    public void onCameraReopen(Camera camera) {

    }

    @Override
    public void onCameraMeteringChanged(VideoFrameCapture.MeteringType type, String value, boolean enabled) {
    }

    @Override
    public void onCameraClosed(String cameraId) {

    }

    @Override
    public void onCameraError(Exception e) {

    }

    @Override
    public void updateUi() {
        // Returns before touching any view when no activity is attached, for example after a
        // callback arrives late.
        if (!hasActivity()) {
            return;
        }
        if (hasActivity() && getAttachedActivity().isFreeVersion()) {
            // In the free version the upgrade layout and the unavailable-content overlay are
            // shown; the widgets below are still filled in.
            ViewUtils.visible(upgradeLayout, unavailableContent);
        } else {
            ViewUtils.gone(upgradeLayout, unavailableContent);
        }
        // Re-read each time because the listener's camera changes after the user picks another
        // source.
        camera = listener.getCamera();
        if(camera == null || camera.getImageSettings() == null){
            return;
        }
        CaptureConfig.Resolution resolution = camera.getResolution();
        if (resolution != null) {
            // For example, 1920 by 1080 at 30 fps gives the text "1920x1080, 30 fps".
            String resolutionText = resolution.getWidth() + "x" + resolution.getHeight() + ", " + camera.getFpsUi() + " fps";
            cameraInfoText.setText(resolutionText);
        }
        // Camera selection is locked in single-camera streaming mode.
        cameraItem.setEnabled(!getSettings().getUiStreaming().isSingleCameraMode());
        if (camera.isOisSupported()) {
            oisItem.setVisibility(View.VISIBLE);
            oisItem.setSwitchState(camera.getImageSettings().getOisMode() == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
        } else {
            oisItem.setVisibility(View.GONE);
        }
        if (camera.isEisSupported()) {
            eisItem.setVisibility(View.VISIBLE);
            eisItem.setSwitchState(camera.getImageSettings().getEisMode() == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);

        } else {
            eisItem.setVisibility(View.GONE);
        }
        if (camera.isExposureModeSupported()) {
            ViewUtils.visible(exposureModeItem);
            exposureModeItem.setValue(camera.getExposureModeName(camera.getImageSettings().getExposureMode()));
            // This overrides the visible call above, so the mode item only stays shown when AE
            // metering and ISO changes are both supported.
            exposureModeItem.setVisibility(camera.isMeteringAeSupported() && camera.isIsoChangeSupported() ? View.VISIBLE : View.GONE);
            // The AE lock switch only applies in AE mode ON and when the camera reports exposure
            // lock.
            lockExposureItem.setVisibility(camera.getImageSettings().getExposureMode() == CaptureRequest.CONTROL_AE_MODE_ON && camera.isExposureLockAvailable() ? View.VISIBLE : View.GONE);
            lockExposureItem.setSwitchState(camera.getImageSettings().isAeLock());
            // The previous visibility is kept so that the ISO slider is only reinitialised on the
            // change from hidden to visible, not on every refresh.
            boolean wasIsoVisible = ViewUtils.isVisible(isoItem);
            // ISO and exposure time are manual controls, so they are shown only when AE mode is
            // OFF.
            ViewUtils.visible(camera.getImageSettings().getExposureMode() == CaptureRequest.CONTROL_AE_MODE_OFF, isoItem);
            ViewUtils.visible(camera.getImageSettings().getExposureMode() == CaptureRequest.CONTROL_AE_MODE_OFF, exposureTimeItem);
            if (camera.isIsoChangeSupported() && ViewUtils.isVisible(isoItem) && !wasIsoVisible) {
                Range<Integer> isoRange = camera.getIsoRange();
                isoItem.update(new ValueQuantizerInteger(isoRange.getLower(), isoRange.getUpper(), 50), camera.getImageSettings().getIso());
            }

            if (camera.isExposureTimeSupported()) {
                exposureTimeItem.update(new ValueQuantizerFloat(0, 1, 0.01f), camera.getExposureTime());
            }

        } else {
            ViewUtils.gone(exposureModeItem);
        }
        // Exposure compensation is hidden whenever the manual ISO slider is showing.
        evItem.setVisibility(camera.isEvCorrectionSupported() && !ViewUtils.isVisible(isoItem) ? View.VISIBLE : View.GONE);

        if (camera.isAwbModeSupported()) {
            ViewUtils.visible(whiteBalanceItem);
            whiteBalanceItem.setValue(camera.getAwbModeName(camera.getImageSettings().getAwbMode()));
            boolean wasColorTempVisible = ViewUtils.isVisible(colorTemperatureItem);
            // Manual colour temperature is shown only with AWB OFF on a camera that supports
            // custom temperature; the slider is reinitialised only when it first appears.
            colorTemperatureItem.setVisibility(camera.getImageSettings().getAwbMode() == CaptureRequest.CONTROL_AWB_MODE_OFF && camera.isCustomColorTemperatureSupported() ? View.VISIBLE : View.GONE);
            if (ViewUtils.isVisible(colorTemperatureItem) && !wasColorTempVisible) {
                colorTemperatureItem.update(new ValueQuantizerInteger(0, 100, 1), camera.getColorTemperatureForWidget());
            }
            // The white-balance lock is offered only in AWB AUTO mode when the camera reports the
            // lock.
            lockWbItem.setVisibility(camera.getImageSettings().getAwbMode() == CaptureRequest.CONTROL_AWB_MODE_AUTO && camera.isWbLockAvailable() ? View.VISIBLE : View.GONE);
            lockWbItem.setSwitchState(camera.getImageSettings().isAwbLock());
        } else {
            ViewUtils.gone(whiteBalanceItem);
        }

        if (camera.isAntiBandingSupported()) {
            ViewUtils.visible(antiBandingItem);
            antiBandingItem.setValue(camera.getAntiBandingModeName(camera.getImageSettings().getAntiBandingMode()));
        } else {
            ViewUtils.gone(antiBandingItem);
        }

        if (camera.isColorSpaceChangeSupported()) {
            ViewUtils.visible(true, colorSpaceItem);
            colorSpaceItem.setValue(camera.getImageSettings().getTonemapPreset().getName());
        } else {
            ViewUtils.visible(false, colorSpaceItem);
        }

        ArrayList<String> filters = ResourcesUtils.getStringArray(R.array.filters);
        // The saved filter index selects the label from the filters array; an index past the
        // array's end would throw.
        filterItem.setValue(filters.get(getSettings().getFilter()));

        Lut lut = camera.getImageSettings().getLut();
        if (lut == null) {
            lutItem.setValue(ResourcesUtils.getString(R.string.off));
        } else {
            lutItem.setValue(lut.getName());
        }
        // The filter, LUT and GL slider rules exclude each other. Any filter other than 0 hides
        // the LUT item and the five sliders. A loaded LUT hides the filter item and the sliders. A
        // needed colour transformation hides both filter and LUT. All three need the session's
        // OpenGL parameters.
        ViewUtils.visible(!getSession().isNoOpenGlParams() && camera.getImageSettings().getLut() == null && !camera.isColorTransformationNeeded(), filterItem);
        ViewUtils.visible(!getSession().isNoOpenGlParams() && getSettings().getFilter() == 0 && camera.getImageSettings().getLut() == null, saturationItem, vibranceItem, contrastItem, brightnessItem, gammaItem);
        ViewUtils.visible(!getSession().isNoOpenGlParams() && getSettings().getFilter() == 0 && !camera.isColorTransformationNeeded(), lutItem);

        if (camera.isEffectsSupported()) {
            effectItem.setVisibility(View.VISIBLE);
            effectItem.setValue(camera.getEffectName(camera.getImageSettings().getEffect()));
        } else {
            effectItem.setVisibility(View.GONE);
        }

        focusModeItem.setValue(camera.getFocusModeName(camera.getImageSettings().getFocusMode()));
        ViewUtils.visible(!camera.isFixedLens(), focusModeItem);
        boolean wasLensVisible = ViewUtils.isVisible(lensFocusDistanceItem);
        lensFocusDistanceItem.setVisibility(!camera.isFixedLens() && camera.getImageSettings().getFocusMode() == CaptureRequest.CONTROL_AF_MODE_OFF ? View.VISIBLE : View.GONE);
        if (ViewUtils.isVisible(lensFocusDistanceItem) && !wasLensVisible) {
            // The percentage is the focus distance divided by the minimum focus distance: a
            // distance of 2.5 with a minimum of 10 gives 25.
            lensFocusDistanceItem.update(new ValueQuantizerInteger(0, 100, 1), (int) (camera.getImageSettings().getFocusDistance() / camera.getMinFocusDistance() * 100));
        }

        // Support for advanced modes is looked up by the widget's view id, and onClick uses the
        // same id to fetch the mode list.
        if (camera.isAdvancedModeSupported(shadingModeItem.getId())) {
            ViewUtils.visible(true, shadingModeItem);
            shadingModeItem.setValue(camera.getAdvancedModeName(camera.getImageSettings().getShadingMode()));
        } else {
            ViewUtils.visible(false, shadingModeItem);
        }

        if (camera.isAdvancedModeSupported(edgeModeItem.getId())) {
            ViewUtils.visible(true, edgeModeItem);
            edgeModeItem.setValue(camera.getAdvancedModeName(camera.getImageSettings().getEdgeMode()));
        } else {
            ViewUtils.visible(false, edgeModeItem);
        }

        if (camera.isAdvancedModeSupported(noiseReductionItem.getId())) {
            ViewUtils.visible(true, noiseReductionItem);
            noiseReductionItem.setValue(camera.getAdvancedModeName(camera.getImageSettings().getNoiseReductionMode()));
        } else {
            ViewUtils.visible(false, noiseReductionItem);
        }
        // These five GL sliders are rebuilt on every updateUi call. Contrast, saturation and
        // brightness use 0..1, gamma uses 0..5 and vibrance uses -1..1, all in steps of 0.01;
        // reset restores 0.5, 0.5, 0.5, 1 and 0.
        contrastItem.update(new ValueQuantizerFloat(0, 1, 0.01f), camera.getImageSettings().getContrast());
        saturationItem.update(new ValueQuantizerFloat(0, 1, 0.01f), camera.getImageSettings().getSaturation());
        brightnessItem.update(new ValueQuantizerFloat(0, 1, 0.01f), camera.getImageSettings().getBrightnessGl());
        gammaItem.update(new ValueQuantizerFloat(0, 5, 0.01f), camera.getImageSettings().getGamma());
        vibranceItem.update(new ValueQuantizerFloat(-1, 1, 0.01f), camera.getImageSettings().getVibrance());
    }

    /**
     * Maps the slider's view id to capture-request keys. The GL adjustments only update
     * ImageSettings, and the sensor values ISO and exposure time are also stored there so they can
     * be sent again later.
     */
    @Override
    public void onValueChanged(SettingBarItem item, Object updateValue) {
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();

        switch (item.getId()) {
            case R.id.exposure_time_item:
                // The 0..1 slider position is converted to a sensor exposure time by the camera
                // and stored, so switching AE to OFF can send it again.
                long value = camera.getExposureTime((Float) updateValue);
                changes.put(CaptureRequest.SENSOR_EXPOSURE_TIME, value);
                camera.getImageSettings().setExposureTime(value);
                break;
            case R.id.exposure_compensation_item:
                // The compensation index goes straight into the request and is not written to
                // ImageSettings here.
                changes.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, updateValue);
                break;
            case R.id.iso_item:
                changes.put(CaptureRequest.SENSOR_SENSITIVITY, updateValue);
                // Stored so that a later switch of AE mode to OFF sends this ISO.
                camera.getImageSettings().setIso((Integer) updateValue);
                break;
            case R.id.color_temperature_item:
                // Manual temperature needs transform-matrix colour correction together with gains
                // derived from the 0..100 slider position.
                changes.put(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
                changes.put(CaptureRequest.COLOR_CORRECTION_GAINS, camera.getColorTemperatureByValue((Integer) updateValue));
                break;
            case R.id.contrast_item:
                // The cast unboxes a Float; any other boxed type throws ClassCastException.
                float contrast = (float) updateValue;
                camera.getImageSettings().setContrast(contrast);
                break;
            case R.id.saturation_item:
                float saturation = (float) updateValue;
                camera.getImageSettings().setSaturation(saturation);
                break;
            case R.id.brightness_item:
                float brightness = (float) updateValue;
                camera.getImageSettings().setBrightnessGl(brightness);
                break;
            case R.id.gamma_correction_item:
                float gamma = (float) updateValue;
                camera.getImageSettings().setGamma(gamma);
                break;
            case R.id.vibrance_item:
                float vibrance = (float) updateValue;
                camera.getImageSettings().setVibrance(vibrance);
                break;
            case R.id.lens_focus_distance_item:
                // The 0..100 slider position is mapped to a lens focus distance by the camera.
                changes.put(CaptureRequest.LENS_FOCUS_DISTANCE, camera.getFocusDistanceByValue((Integer) updateValue));
                break;
        }
        // Always called, even with an empty map for GL-only adjustments or an unmatched id.
        listener.onVideoSettingsChanged(changes);
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean enabled) {
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();

        switch (id) {
            case R.id.ois_item:
                changes.put(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, enabled ? CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON : CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                break;
            case R.id.eis_item:
                // Clears every pending callback on uiHandler, so only the latest EIS-on toggle has
                // a DelayedTask pending.
                uiHandler.removeCallbacksAndMessages(null);
                changes.put(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, enabled ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                if (enabled) {
                    // The task is built with this fragment and 24 and runs after
                    // AUTO_HIDE_DELAY_MILLIS; switching EIS off only cancels it.
                    uiHandler.postDelayed(new DelayedTask(this, 24), AUTO_HIDE_DELAY_MILLIS);
                }
                break;
            case R.id.lock_exposure_item:
                // Both lock keys take the switch state directly as a Boolean.
                changes.put(CaptureRequest.CONTROL_AE_LOCK, enabled);
                break;
            case R.id.lock_wb_item:
                changes.put(CaptureRequest.CONTROL_AWB_LOCK, enabled);
                break;
        }
        listener.onVideoSettingsChanged(changes);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Captured at click time, so the selection callbacks below act on this camera even if the
        // listener's camera changes before the user picks a value.
        final Camera currentCamera = listener.getCamera();
        // One map per click, filled by whichever selection callback runs and then passed to
        // onVideoSettingsChanged.
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();
        switch (view.getId()) {
            case R.id.camera_item:
                SelectValueFragment.newInstance(Camera.getCamerasSelectorList(listener.getCameras()), R.string.description_video_source, true)
                        .show(this, cameraItem, (selected, value) -> {
                            // A null selection is logged to Crashlytics and ignored.
                            if (value == null) {
                                CameraLog.log("On camera selected null value", FirebaseCrashlytics.getInstance());
                                return;
                            }
                            cameraItem.setValue(value);
                            // Switches only when a different name was picked, and disables the
                            // selector until onCameraOpened re-enables it.
                            if (!currentCamera.getName().equals(value)) {
                                cameraItem.setEnabled(false);
                                // The selected index is applied to the same cameras list the
                                // selector was built from.
                                listener.onVideoSettingsChangeCamera(listener.getCameras().get(selected));
                            }
                        });
                break;
            case R.id.filter_item:
                ArrayList<String> stringArray = ResourcesUtils.getStringArray(R.array.filters);
                // The parent gets an empty change map, the renderer gets the new filter index, and
                // updateUi re-applies the filter, LUT and slider visibility rules.
                SelectValueFragment.newInstance(ResourcesUtils.getStringArray(R.array.filters), R.string.description_filter)
                        .show(this, filterItem, (selected, value) -> {
                            String filterName = stringArray.get(selected);
                            getSettings().setFilter(selected);
                            filterItem.setValue(filterName);
                            listener.onVideoSettingsChanged(changes);
                            CameraFragment.PreviewRenderer renderer = listener.getPreviewRenderer();
                            if (renderer != null) {
                                renderer.onFilterChanged(selected);
                            }
                            updateUi();
                        });
                break;
            case R.id.lut_item:
                // LUT selection happens in a child fragment.
                addChildFragment(AddLutFragment.newInstance().addRevealPoint());
                break;
            case R.id.upgrade_button:
                // updateUi runs whatever the purchase result, re-checking the free-version
                // overlay.
                addChildFragment(PurchaseFragment.newInstance(PurchaseFragment.Feature.IMAGE_SETTINGS, purchased -> updateUi())
                        .addRevealPoint());
                break;
            case R.id.color_space_item:
                SelectValueFragment.newInstance(currentCamera.getTonemapPresetSelectorList(), R.string.description_tone_mapping_curve)
                        .show(this, colorSpaceItem, (selected, value) -> {
                            // The preset is stored first. Its name is then compared with localised
                            // strings: "manual" opens the tone curve editor after 500 ms,
                            // "default" applies the fast tonemap, and any other preset sends its
                            // contrast curve.
                            Camera.TonemapPreset newTonemapPreset = currentCamera.getTonemapPreset(selected);
                            currentCamera.getImageSettings().setTonemapPreset(newTonemapPreset);
                            colorSpaceItem.setValue(value);
                            if (newTonemapPreset.getName().equals(ResourcesUtils.getString(R.string.manual))) {
                                rootView.postDelayed(this::onToneCurveClick, 500);
                            } else if (newTonemapPreset.getName().equals(ResourcesUtils.getString(R.string.default_string))) {
                                applyDefaultTonemap(this, changes);
                                listener.onVideoSettingsChanged(changes);
                            } else {
                                try {
                                    changes.put(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
                                    changes.put(CaptureRequest.TONEMAP_CURVE, newTonemapPreset.getCurve());
                                    listener.onVideoSettingsChanged(changes);
                                } catch (Throwable throwable) {
                                    FirebaseCrashlytics.getInstance().recordException(throwable);
                                    throwable.printStackTrace();
                                }
                            }
                        });
                break;
            case R.id.white_balance_item:
                SelectValueFragment.newInstance(currentCamera.getAwbModesList(), R.string.description_awb_mode)
                        .show(this, whiteBalanceItem, (selected, value) -> {
                            changes.put(CaptureRequest.CONTROL_AWB_MODE, currentCamera.getAwbMode(selected));
                            whiteBalanceItem.setValue(value);
                            listener.onVideoSettingsChanged(changes);
                        });
                break;
            case R.id.exposure_mode_item:
                SelectValueFragment.newInstance(currentCamera.getExposureModesList(), R.string.description_exposure_mode)
                        .show(this, exposureModeItem, (selected, value) -> {
                            // Choosing AE OFF also sends the stored ISO, exposure time and frame
                            // duration, because manual exposure uses these sensor values.
                            changes.put(CaptureRequest.CONTROL_AE_MODE, currentCamera.getExposureMode(selected));
                            if (currentCamera.getExposureMode(selected) == CaptureRequest.CONTROL_AE_MODE_OFF) {
                                changes.put(CaptureRequest.SENSOR_SENSITIVITY, currentCamera.getImageSettings().getIso());
                                changes.put(CaptureRequest.SENSOR_EXPOSURE_TIME, currentCamera.getImageSettings().getExposureTime());
                                changes.put(CaptureRequest.SENSOR_FRAME_DURATION, currentCamera.getImageSettings().getFrameDuration());
                            }
                            exposureModeItem.setValue(value);
                            listener.onVideoSettingsChanged(changes);
                        });
                break;
            case R.id.anti_banding_item:
                SelectValueFragment.newInstance(currentCamera.getAntiBandingModesList(), R.string.description_anti_banding)
                        .show(this, antiBandingItem, (selected, value) -> {
                            changes.put(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, currentCamera.getAntiBandingMode(selected));
                            antiBandingItem.setValue(value);
                            listener.onVideoSettingsChanged(changes);
                        });
                break;
            case R.id.effect_item:
                SelectValueFragment.newInstance(currentCamera.getEffectsList(), R.string.description_effect)
                        .show(this, effectItem, (selected, value) -> {
                            changes.put(CaptureRequest.CONTROL_EFFECT_MODE, currentCamera.getEffect(selected));
                            effectItem.setValue(value);
                            listener.onVideoSettingsChanged(changes);
                        });
                break;
            case R.id.focus_mode_item:
                SelectValueFragment.newInstance(currentCamera.getFocusModesList(), R.string.description_focus_mode)
                        .show(this, focusModeItem, (selected, value) -> {
                            changes.put(CaptureRequest.CONTROL_AF_MODE, currentCamera.getFocusMode(selected));
                            focusModeItem.setValue(value);
                            listener.onVideoSettingsChanged(changes);
                        });
                break;
            case R.id.shading_mode_item:
                SelectValueFragment.newInstance(currentCamera.getAdvancedModeList(view.getId()), R.string.description_shading_mode)
                        .show(this, shadingModeItem, (selected, value) -> {
                            shadingModeItem.setValue(value);
                            // The selected index is mapped to a mode through the same view id used
                            // to build the list.
                            changes.put(CaptureRequest.SHADING_MODE, currentCamera.getAdvancedMode(view.getId(), selected));
                            listener.onVideoSettingsChanged(changes);
                        });
                break;
            case R.id.edge_mode_item:
                SelectValueFragment.newInstance(currentCamera.getAdvancedModeList(view.getId()), R.string.description_edge_mode)
                        .show(this, edgeModeItem, (selected, value) -> {
                            // Unlike shading, the edge and noise-reduction callbacks send the mode
                            // without changing the item's text; updateUi shows the name on a later
                            // refresh.
                            changes.put(CaptureRequest.EDGE_MODE, currentCamera.getAdvancedMode(view.getId(), selected));
                            listener.onVideoSettingsChanged(changes);
                        });
                break;
            case R.id.noise_reduction_mode_item:
                SelectValueFragment.newInstance(currentCamera.getAdvancedModeList(view.getId()), R.string.description_noise_reduction_mode)
                        .show(this, noiseReductionItem, (selected, value) -> {
                            changes.put(CaptureRequest.NOISE_REDUCTION_MODE, currentCamera.getAdvancedMode(view.getId(), selected));
                            listener.onVideoSettingsChanged(changes);
                        });
                break;

            case R.id.reset_item:
                DialogFragment.newInstance(ResourcesUtils.getString(R.string.reset_to_defaults), ResourcesUtils.getString(R.string.description_reset_settings),
                        ResourcesUtils.getString(R.string.reset), true, true)
                        .show(this, () -> {
                            // A fresh map inside the confirm callback, separate from the
                            // click-level map.
                            HashMap<CaptureRequest.Key<?>, Object> changes1 = new HashMap<>();
                            final Camera.ImageSettings defaultImageSettings = currentCamera.getDefaultImageSettings();
                            changes1.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, defaultImageSettings.getBrightness());
                            changes1.put(CaptureRequest.CONTROL_AWB_MODE, defaultImageSettings.getAwbMode());
                            if (currentCamera.isColorSpaceChangeSupported()) {
                                applyDefaultTonemap(this, changes1);
                            }
                            changes1.put(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, defaultImageSettings.getAntiBandingMode());
                            changes1.put(CaptureRequest.CONTROL_EFFECT_MODE, defaultImageSettings.getEffect());
                            // AF and AE modes are reset to fixed values, continuous video and ON,
                            // rather than taken from the defaults object.
                            changes1.put(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                            changes1.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                            if (currentCamera.isExposureLockAvailable()) {
                                changes1.put(CaptureRequest.CONTROL_AE_LOCK, false);
                            }
                            if (currentCamera.isWbLockAvailable()) {
                                changes1.put(CaptureRequest.CONTROL_AWB_LOCK, false);
                            }

                            // OIS is preferred: EIS is switched on only when the camera has no
                            // OIS.
                            if (currentCamera.isOisSupported()) {
                                changes1.put(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                            } else {
                                if (currentCamera.isEisSupported()) {
                                    changes1.put(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                                }
                            }

                            // Advanced modes are reset only where the camera supports them,
                            // matching what updateUi shows.
                            if (currentCamera.isAdvancedModeSupported(shadingModeItem.getId())) {
                                changes1.put(CaptureRequest.SHADING_MODE, defaultImageSettings.getShadingMode());
                            }
                            if (currentCamera.isAdvancedModeSupported(edgeModeItem.getId())) {
                                changes1.put(CaptureRequest.EDGE_MODE, defaultImageSettings.getEdgeMode());
                            }
                            if (currentCamera.isAdvancedModeSupported(noiseReductionItem.getId())) {
                                changes1.put(CaptureRequest.NOISE_REDUCTION_MODE, defaultImageSettings.getNoiseReductionMode());
                            }
                            // The defaults object becomes the current ImageSettings, and the GL
                            // values are then set on it to the slider midpoints and neutral gamma
                            // and vibrance.
                            currentCamera.setImageSettings(defaultImageSettings);
                            currentCamera.getImageSettings().setContrast(0.5f);
                            currentCamera.getImageSettings().setSaturation(0.5f);
                            currentCamera.getImageSettings().setBrightnessGl(0.5f);
                            currentCamera.getImageSettings().setGamma(1f);
                            currentCamera.getImageSettings().setVibrance(0f);

                            // Filter 0 and no LUT together make the five GL sliders visible again
                            // under the rules in updateUi.
                            getSettings().setFilter(0);
                            currentCamera.getImageSettings().setLut(null);
                            CameraFragment.PreviewRenderer renderer = listener.getPreviewRenderer();
                            if (renderer != null) {
                                renderer.onFilterChanged(0);
                                renderer.onLutChanged(null);
                            }
                            // The preview's white balance is reset 500 ms later using the default
                            // settings' colour temperature.
                            mainThreadHandler.postDelayed(() -> {
                                cameraPreview.resetWhiteBalance(currentCamera.getImageSettings().getColorTemperature());
                            }, 500);
                            // Sent last, after the model and renderer have been updated.
                            listener.onVideoSettingsChanged(changes1);
                        });
                break;
        }
    }

    /**
     * Static, but it always changes fragment.camera, not a camera passed by the caller. It puts
     * TONEMAP_MODE_FAST into the given map, clears the custom curve channels and stores a
     * "default" preset with a null curve. The caller must send the map itself.
     */
    public static void applyDefaultTonemap(ImageSettingsFragment fragment, HashMap<CaptureRequest.Key<?>, Object> changes) {
        changes.put(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_FAST);
        final Camera.TonemapPreset defaultTonemapPreset = new Camera.TonemapPreset(ResourcesUtils.getString(R.string.default_string), null);
        fragment.camera.getImageSettings().setCustomChannels(null);
        fragment.camera.getImageSettings().setTonemapPreset(defaultTonemapPreset);
    }

    /**
     * Opens the tone curve editor seeded with the current custom channels and the session's curve
     * offsets; edits come back through ToneCurveListener.
     */
    private void onToneCurveClick() {
        ToneCurveFragment.newInstance(
                new Camera.ImageSettings.CustomChannels(camera.getImageSettings().getCustomChannels(), getSession().getToneCurveOffsets()),
                new ToneCurveListener(this)).addRevealPoint().show(this, colorSpaceItem);
    }

    @Override
    public void onInputFinished(SettingBarItem item) {
        updateUi();
    }

    public interface Listener extends CameraFragment.Listener {

        /**
         * Asks the parent to switch to the given camera; onCameraOpened later re-enables the
         * selector.
         */
        void onVideoSettingsChangeCamera(Camera camera);

        /**
         * Receives CaptureRequest keys mapped to new values; the map may be empty when only GL
         * settings changed.
         */
        void onVideoSettingsChanged(HashMap<CaptureRequest.Key<?>, Object> changes);
    }
}
