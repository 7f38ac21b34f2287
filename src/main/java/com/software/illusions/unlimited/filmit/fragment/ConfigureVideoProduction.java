/*
 * Abstract camera fragment layer that owns the capture configuration and the settings and account
 * buttons. It relays overlay and settings callbacks from child fragments to the preview renderer
 * and the stored settings. onCreate restores the update flag, creates the Play app-update and
 * review managers and loads the saved capture config. If no config was saved, onPermissionsGranted
 * builds a default one from the current camera. The account button opens either capture settings
 * for gallery recording or the destination chooser, and the settings button opens settings, each
 * child using the button as its reveal point. Overlay callbacks do nothing while previewRenderer
 * is null.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.destination.Gallery;
import com.software.illusions.unlimited.filmit.model.error.ErrorCritical;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraLog;
import unnamed.GyroMetadataCallback;
import unnamed.LongClickAction;
import unnamed.OverlayUpdateTask;

public abstract class ConfigureVideoProduction extends CameraFragment implements
        CaptureDestinationFragment.Listener,
        OverlaysFragment.Listener,
        CaptureSettingsFragment.Listener,
        SettingsFragment.Listener,
        AudioMixerFragment.Listener,
        FragmentManager.OnBackStackChangedListener{

    public static final int REQUEST_CODE_APP_UPDATE = 100;

    /**
     * Same object as the UI streaming settings' capture config; null until one is loaded or
     * created.
     */
    protected CaptureConfig captureConfig;
    protected ImageButton accountButton;
    protected ImageButton settingsButton;

    /**
     * Kept in the instance state under "update_requested" so recreation does not reset it.
     */
    public boolean updateRequested = false;
    /**
     * Both managers stay null when there is no activity or their factory throws.
     */
    public AppUpdateManager appUpdateManager;
    public ReviewManager reviewManager;

    @Override
    public @Nullable Handler getDrawingHandler() {
        return previewRenderer == null ? null : previewRenderer.getProcessingHandler();
    }

    /**
     * We can assign a capture config to the settings only if we have at least one camera.
     */
    public void createDefaultCaptureConfig() {
        // Resolutions and frame rates come from the current camera, so nothing can be built
        // without one; the case is only logged.
        if (this.cameras.isEmpty()) {
            CameraLog.logMessage("createDefaultCaptureConfig no camera", FirebaseCrashlytics.getInstance());
            return;
        }
        // Single-camera mode changes which resolutions and frame-rate ranges are offered to the
        // Gallery.
        final boolean singleCamera = getSession().isSingleCamera();
        final Gallery gallery = new Gallery(
                camera.getSupportedResolutions(singleCamera),
                camera.getSupportedFpsRanges(singleCamera)
        );
        final CaptureConfig.Resolution resolution = getResolution();
        // With no resolution, the case is reported as a critical error and captureConfig stays
        // null, so a later onPermissionsGranted tries again.
        if (resolution == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("createDefaultCaptureConfig no resolution"));
            handleError(new ErrorCritical(
                    new Exception("Can't init default resolution because there is no resolution"),
                    "Can't init default resolution because there is no resolution"));
        } else {
            // The new config gets the current camera orientation and is stored in the UI streaming
            // settings, the same place onCreate reads from.
            captureConfig = gallery.getDefaultStreamingConfig(resolution);
            captureConfig.getVideo().setOrientation(getCameraOrientation());
            getSettings().getUiStreaming().setCaptureConfig(captureConfig);
        }
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public ArrayList<VideoFrameCapture.Listener> getCameraListeners() {
        return cameraListeners;
    }

    @Override
    public List<Camera> getCameras() {
        return cameras;
    }

    @Override
    public PreviewRenderer getPreviewRenderer() {
        return previewRenderer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.account_button:
                // Only a config with the gallery profile goes straight to record settings; a null
                // or other config opens the destination chooser first.
                if (captureConfig != null
                        && captureConfig.getProfile() == CaptureConfig.Destination.GALLERY) {
                    addChildFragment(CaptureSettingsFragment.newInstance(
                            CaptureConfig.Type.RECORD,
                            CaptureConfig.Destination.GALLERY,
                            true).addRevealPoint(accountButton));
                } else {
                    addChildFragment(CaptureDestinationFragment.newInstance()
                            .addRevealPoint(accountButton));
                }
                break;
            case R.id.settings_button:
                addChildFragment(SettingsFragment.newInstance()
                        .addRevealPoint(settingsButton));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag so the update step is not repeated after recreation.
        if (savedInstanceState != null) {
            updateRequested = savedInstanceState
                    .getBoolean("update_requested", false);
        }
        if (hasActivity()) {
            // Failures are only printed; requestAppReview checks for a null reviewManager.
            try {
                appUpdateManager = AppUpdateManagerFactory.create(getAttachedActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                reviewManager = ReviewManagerFactory.create(getAttachedActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Orientation is re-applied from the current camera each time, and the extra-output cast
        // assumes a VideoProductionActivity host.
        captureConfig = getSettings().getUiStreaming().getCaptureConfig();
        if (captureConfig != null) {
            captureConfig.getVideo().setOrientation(getCameraOrientation());
            if (hasActivity()) {
                captureConfig.setExtraOutput(((VideoProductionActivity) getAttachedActivity()).getExtraOutput());
            }
        }
    }

    @Override
    public void onOverlayChanged(final Overlay overlay) {
        if (previewRenderer != null) {
            getPreviewRenderer().addOverlay(overlay);
        }
    }

    @Override
    public void onOverlayConfigurationChanged(final Overlay overlay) {
        if (previewRenderer != null) {
            // Configuration updates are posted to the renderer's processing handler, unlike adds
            // and removes, which call the renderer directly.
            getPreviewRenderer().processingHandler.post(new OverlayUpdateTask(
                    getPreviewRenderer(), overlay, 0)
            );
        }
    }

    @Override
    public void onOverlayEditFinish() {

    }

    @Override
    public void onOverlayRemoved(final Overlay overlay) {
        if (previewRenderer != null) {
            getPreviewRenderer().removeOverlay(overlay);
        }
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        // A config loaded in onCreate is kept; a default is built only when none exists.
        if (captureConfig == null) {
            createDefaultCaptureConfig();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only sets the flag, once, while the update-dialog feature is enabled.
        if (isFeatureEnabled(PurchaseFragment.Feature.UPDATE_DIALOG) && !updateRequested) {
            updateRequested = true;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The flag is written before the superclass saves its own state.
        outState.putBoolean("update_requested", updateRequested);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSettingsChanged() {
        // Refreshes the UI before saving the changed settings.
        updateUi();
        saveSettings();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Buttons are looked up from rootView, which the superclass sets up before this point.
        settingsButton = rootView.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);
        settingsButton
                .setOnLongClickListener(new LongClickAction(this, 0));
        accountButton = rootView.findViewById(R.id.account_button);
        accountButton.setOnClickListener(this);
        // AccountPurchaseListener calls performLongClick on this button after a purchase, which
        // runs this listener again.
        accountButton.setOnLongClickListener(new ConfigureLongClickListener(this));
    }

    public void requestAppReview(){
        // No review flow when the review manager could not be created.
        if (reviewManager==null){
            return;
        }
        reviewManager.requestReviewFlow().addOnCompleteListener(new GyroMetadataCallback(this, 4));
    }

    public void requestCaptureSetup(){
        // Simulates a tap, so the same gallery-or-destination choice in onClick applies; the view
        // must already exist.
        accountButton.performClick();
    }

}
