/*
 * Settings screen for camera zoom. It covers zoom button visibility, preset level, smooth zoom
 * with its animator and duration, audio focus on zoom, and a reset to defaults. The parent
 * fragment, cast to Listener in onAttach and cleared in onDetach, supplies the camera and is told
 * through onZoomSettingsChanged after each toggle, selection or reset. Values are split between
 * the camera's image settings and the UI and streaming settings from getSettings(). A live camera
 * preview runs for the life of the view. updateUi copies the current values back into the items.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.widget.ActionItem;
import com.software.illusions.unlimited.filmit.widget.CameraPreview;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;

/**
 * Camera zoom settings fragment
 */
@Deprecated
public class ZoomSettingsFragment extends ChildFragment
        implements SettingBooleanItem.Listener, SettingBarItem.Listener {

    /**
     * Item views, looked up in onViewCreated and valid only while the view exists.
     */
    public SettingBooleanItem zoomButtonsItem, smoothZoomItem, audioFocusItem;
    public SettingBarTextItem zoomPresetItem, smoothZoomDurationItem;
    public SettingItem zoomAnimatorItem;
    /**
     * The parent fragment, set in onAttach; it is null before attach and after detach.
     */
    public Listener listener;
    public CameraPreview cameraPreview;

    public static ZoomSettingsFragment newInstance() {
        return new ZoomSettingsFragment();
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[]{ R.layout.fr_dialog };
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ZOOM_SETTINGS;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_zoom_settings;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the parent does not implement Listener. It is null when
        // there is no parent fragment, and the later getCamera calls would then fail.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(ResourcesUtils.getString(R.string.zoom_settings));

        cameraPreview = view.findViewById(R.id.camera_preview);
        // The preview is started here and stopped in onDestroyView, so its lifetime spans view
        // creation to destruction.
        cameraPreview.start(listener, this.getClass().getSimpleName());

        zoomButtonsItem = view.findViewById(R.id.zoom_buttons_item);
        zoomButtonsItem.setListener(this);
        // Emphasizes the final sentence of the zoom buttons description.
        ResourcesUtils.highlightLastSentence(zoomButtonsItem.getDescriptionView());

        zoomPresetItem = view.findViewById(R.id.zoom_preset_level_item);
        zoomPresetItem.setListener(this);

        smoothZoomItem = view.findViewById(R.id.smooth_zoom_item);
        smoothZoomItem.setListener(this);

        zoomAnimatorItem = view.findViewById(R.id.zoom_animator_item);
        // Clicks on the animator row and the reset row both go to onClick, which opens a picker or
        // a confirmation dialog.
        zoomAnimatorItem.setOnClickListener(this);

        smoothZoomDurationItem = view.findViewById(R.id.smooth_zoom_duration_item);
        smoothZoomDurationItem.setListener(this);

        audioFocusItem = view.findViewById(R.id.audio_focus_on_zoom_item);
        audioFocusItem.setListener(this);

        ActionItem resetItem = view.findViewById(R.id.reset_item);
        resetItem.setOnClickListener(this);

        // The animator and duration rows are shown only while smooth zoom is active;
        // onBooleanSettingUpdated repeats this call so the rows follow the switch.
        ViewUtils.visible(getSettings().getUiSettings().isSmoothZoomActive(), zoomAnimatorItem, smoothZoomDurationItem);

        // A single-camera session hides the zoom buttons switch.
        if (getSession().isSingleCamera()) {
            ViewUtils.gone(zoomButtonsItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the preview's default buffer size on every resume, not only the first.
        cameraPreview.setDefaultBufferSize();
    }

    @Override
    public void onDestroyView() {
        // Stops the preview before the view is torn down, which pairs with the start in
        // onViewCreated.
        cameraPreview.stop();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Only the reset and animator rows are handled here; any other id falls through after
        // super.onClick.
        switch (view.getId()) {
            case R.id.reset_item:
                DialogFragment.newInstance(ResourcesUtils.getString(R.string.reset_to_defaults),
                        ResourcesUtils.getString(R.string.description_reset_settings),
                        ResourcesUtils.getString(R.string.reset), true, true)
                        .show(this, new DialogFragment.Listener() {
                            @Override
                            public final void onOk() {
                                Camera camera = listener.getCamera();

                                // The preset goes to a fixed 2.0f rather than a camera default.
                                // Animator and duration come from the default image settings,
                                // audio focus is turned off and the zoom buttons are hidden, while
                                // the smooth zoom switch is left as it is. updateUi then refreshes
                                // the items before the listener is notified.
                                camera.getImageSettings().setZoomPreset(2.0f);
                                camera.getImageSettings().setZoomAnimator(camera.getDefaultImageSettings().getZoomAnimator());
                                camera.getImageSettings().setZoomDuration(camera.getDefaultImageSettings().getZoomDuration());
                                getSettings().getUiStreaming().getCaptureConfig().getAudio().setEnableAudioFocus(false);
                                getSettings().getUiSettings().setShowZoomButtons(false);

                                updateUi();
                                listener.onZoomSettingsChanged();
                            }
                        });
                break;
            case R.id.zoom_animator_item:
                // Offers the camera's animator list. The selected value is stored as the animator,
                // and its text is shown on the row.
                SelectValueFragment.newInstance(listener.getCamera().getZoomAnimatorsList(), R.string.description_zoom_animator)
                        .show(this, zoomAnimatorItem, new SelectValueFragment.Listener() {
                            @Override
                            public final void onValueSelected(int value, String text) {
                                listener.getCamera().getImageSettings().setZoomAnimator(value);
                                zoomAnimatorItem.setValue(text);
                                listener.onZoomSettingsChanged();
                            }
                        });
                break;
        }
    }

    @Override
    public void updateUi() {
        super.updateUi();

        // Without image settings nothing is refreshed, including the switches that do not depend
        // on the camera.
        if (listener.getCamera().getImageSettings() == null) {
            return;
        }

        zoomButtonsItem.setSwitchState(getSettings().getUiSettings().isShowZoomButtons());
        Camera camera = listener.getCamera();

        if (camera != null) {
            // The preset bar is bounded by the camera's min and max zoom, and the duration bar by
            // 0 to 1, both with 0.1f as the step argument.
            zoomPresetItem.update(new ValueQuantizerFloat(camera.getMinZoom(), camera.getMaxZoom(), 0.1f),
                    camera.getImageSettings().getZoomPreset());
            zoomAnimatorItem.setValue(camera.getZoomAnimatorName(camera.getImageSettings().getZoomAnimator()));
            smoothZoomDurationItem.update(new ValueQuantizerFloat(0f, 1f, 0.1f),
                    camera.getImageSettings().getZoomDuration());
        }

        smoothZoomItem.setSwitchState(getSettings().getUiSettings().isSmoothZoomActive());
        audioFocusItem.setSwitchState(getSettings().getUiStreaming().getCaptureConfig().getAudio().isEnableAudioFocus());
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        switch (id) {
            case R.id.zoom_buttons_item:
                getSettings().getUiSettings().setShowZoomButtons(value);
                break;
            case R.id.smooth_zoom_item:
                getSettings().getUiSettings().setSmoothZoomActive(value);
                ViewUtils.visible(getSettings().getUiSettings().isSmoothZoomActive(), zoomAnimatorItem, smoothZoomDurationItem);
                break;
            case R.id.audio_focus_on_zoom_item:
                getSettings().getUiStreaming().getCaptureConfig().getAudio().setEnableAudioFocus(value);
                break;
        }

        listener.onZoomSettingsChanged();
    }

    @Override
    public void onValueChanged(SettingBarItem barTextItem, Object value) {
        // The value is cast to Float, so any other type throws ClassCastException. Both settings
        // are written into the camera's image settings.
        switch (barTextItem.getId()) {
            case R.id.zoom_preset_level_item:
                listener.getCamera().getImageSettings().setZoomPreset((Float) value);
                break;
            case R.id.smooth_zoom_duration_item:
                listener.getCamera().getImageSettings().setZoomDuration((Float) value);
                break;
        }
    }

    /**
     * Adds the change callback to CameraFragment.Listener, which supplies the getCamera used
     * throughout this fragment.
     */
    public interface Listener extends CameraFragment.Listener {
        void onZoomSettingsChanged();
    }
}
