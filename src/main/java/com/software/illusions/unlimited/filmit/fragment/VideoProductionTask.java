/*
 * Runnable that performs one step of VideoProductionFragment's capture work, chosen by actionId.
 * The steps attach the UI to the capture service, re-apply orientation in multi-window mode, check
 * free space, create and later remove a fullscreen blur overlay, resize the preview buffer and
 * prepare a photo Uri. Any value above 7 starts video capture. Several steps post follow-ups to
 * the fragment's mainThreadHandler, such as FreeSpaceCheckRunnable, CameraSwitchCallback and
 * MediaUriTask, so that part runs on that handler's thread.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayFullscreenBlur;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import unnamed.CameraLog;
import unnamed.CameraSwitchCallback;
import unnamed.OverlayGraphicTask;
import unnamed.PreviewRendererTask;

public final class VideoProductionTask implements Runnable {
    public final int actionId;
    public final VideoProductionFragment fragment;

    public VideoProductionTask(VideoProductionFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                // Attaching needs a connected service, an attached activity that is not finishing,
                // and a preview surface; if any is missing this step does nothing.
                if (VideoProductionFragment.isServiceConnected() && fragment.hasActivity()) {
                    if (!fragment.isFinishing()) {
                        if (fragment.previewRenderer != null && fragment.previewRenderer.getPreviewSurface() != null) {
                            FilmItApp.getService().attachUi(fragment.camera, fragment.previewRenderer.getPreviewSurface(), fragment);
                        }
                    }
                }
                break;
            }
            case 1: {
                // Outside multi-window mode this step does nothing; inside it, the orientation is
                // stored in the capture config and the renderer re-handles rotation and
                // resolution.
                if (fragment.multiWindowMode) {
                    if (fragment.captureConfig != null) {
                        fragment.captureConfig.getVideo().setOrientation(fragment.getCameraOrientation());
                    }
                    if (fragment.previewRenderer != null) {
                        fragment.previewRenderer.handleCameraRotation();
                        fragment.changeCameraResolution(fragment.getResolution(), false);
                    }
                }
                break;
            }
            case 2: {
                // Free space is read here and passed as a value to FreeSpaceCheckRunnable on the
                // main-thread handler.
                long freeSpace = DeviceUtils.getFreeSpace();
                fragment.mainThreadHandler.post(new FreeSpaceCheckRunnable(fragment, freeSpace));
                break;
            }
            case 3: {
                // The blur is created only once; while one exists, repeated calls keep it.
                if (fragment.overlayFullscreenBlur == null) {
                    // The blur source is the preview bitmap at one tenth of the resolution in each
                    // dimension, with integer division: 1920 x 1080 gives 192 x 108.
                    fragment.overlayFullscreenBlur = new OverlayFullscreenBlur(fragment.cameraPreview.getBitmap(fragment.getResolution().getWidth() / 10, fragment.getResolution().getHeight() / 10));
                    fragment.overlayFullscreenBlur.updateConfiguration(fragment.getResolution(), fragment.isCameraInPortrait());
                }
                break;
            }
            case 4: {
                if (fragment.overlayFullscreenBlur != null) {
                    // A visible blur is only switched to hidden here. A later call that finds it
                    // hidden with no transition running passes it to the renderer as
                    // OverlayGraphicTask 0 and clears the field, so removal takes at least two
                    // calls.
                    if (fragment.overlayFullscreenBlur.isVisible()) {
                        fragment.overlayFullscreenBlur.changeVisibility(false, true);
                    } else {
                        if (!fragment.overlayFullscreenBlur.isTransitionActive()) {
                            OverlayFullscreenBlur fullscreenBlurOverlay = fragment.overlayFullscreenBlur;
                            fragment.previewRenderer.execute(new OverlayGraphicTask(fullscreenBlurOverlay, 0));
                            fragment.overlayFullscreenBlur = null;
                        }
                    }
                }
                break;
            }
            case 5: {
                if (fragment.previewRenderer != null) {
                    fragment.previewRenderer.updateCameraPreviewBufferSize();
                }
                break;
            }
            case 6: {
                fragment.updateCaptureUi(false, false);
                if (fragment.previewRenderer != null) {
                    fragment.previewRenderer.processingHandler.post(new PreviewRendererTask(fragment.previewRenderer, 1));
                }
                break;
            }
            case 7: {
                // CameraSwitchCallback 16 is posted before the Uri is requested, so it runs
                // whether or not a Uri is obtained.
                fragment.mainThreadHandler.post(new CameraSwitchCallback(fragment, 16));
                Uri photoFileUri = FileUtils.getPhotoFileUri();
                // With a null Uri the photo capture is stopped on the main control, and on the
                // secondary control too when captureMode is 1.
                if (photoFileUri == null) {
                    fragment.photoCaptureControl.stopPhotoCapture(null, false);
                    if (fragment.captureMode == 1) {
                        fragment.secondaryPhotoCaptureControl.stopPhotoCapture(null, false);
                    }
                } else {
                    // With delayed photos on, the thread running this step sleeps PHOTO_DELAY_MS
                    // first. An interrupt only ends the wait early, and the photo still goes
                    // ahead.
                    if (fragment.getSettings().getUiSettings().isDelayPhoto()) {
                        try {
                            Thread.sleep(VideoProductionFragment.PHOTO_DELAY_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Code 3 reaches MediaUriTask's default branch, which passes the Uri to the
                    // preview renderer's takePhotoOpenGl.
                    fragment.mainThreadHandler.post(new MediaUriTask(fragment, photoFileUri, 3));
                }
                break;
            }
            // Every actionId above 7 lands here.
            default: {
                // The scenario message is shown before the service check below and does not depend
                // on it.
                if (fragment.getSession().getScenarios().hasScenario() && fragment.hasActivity() && fragment.getAttachedActivity().isFullVersion()) {
                    fragment.showInfoMessage(ResourcesUtils.getString(R.string.scenario_prepared), null);
                }
                if (VideoProductionFragment.isServiceConnected()) {
                    Settings.UiSettings settings = fragment.getSettings().getUiSettings();
                    boolean audioLimiterPurchased = fragment.isFeatureEnabled(PurchaseFragment.Feature.AUDIO_LIMITER);
                    // Without the audio limiter feature, a non-default limit level is reset to the
                    // default before capture starts.
                    if (!audioLimiterPurchased && fragment.getSettings().getAudioLimitLevel() != CaptureConfig.Audio.AUDIO_LIMITER_DEFAULT) {
                        fragment.getSettings().setAudioLimitLevel(CaptureConfig.Audio.AUDIO_LIMITER_DEFAULT);
                    }
                    if (settings.isDisableMetering()) {
                        fragment.setMeteringArea(null);
                    }
                    // With focus disabled, the focus area is pinned to the centre of the root
                    // view, e.g. (540, 960) for a 1080 x 1920 view. This is skipped for fixed-lens
                    // cameras or when metering autofocus is unsupported.
                    if (settings.isDisableFocus() && !fragment.camera.isFixedLens() && fragment.camera.isMeteringAfSupported()) {
                        if (VideoProductionFragment.isServiceConnected()) {
                            fragment.setFocusArea(fragment.camera.getMeteringRect(
                                    new PointF(fragment.rootView.getWidth() / 2f, fragment.rootView.getHeight() / 2f),
                                    fragment.cameraPreview,
                                    fragment.getZoomFactor(fragment.camera.getZoom()),
                                    fragment.getCameraTextureRotation(fragment.camera)));
                        }
                    }
                    // The ringer mode is saved in savedRingerMode before switching to silent; if
                    // either call throws, the exception is only logged and capture still starts.
                    if (settings.isMuteNotifications()) {
                        AudioManager audioManager = (AudioManager) fragment.getActivity().getSystemService(Context.AUDIO_SERVICE);
                        try {
                            fragment.savedRingerMode = audioManager.getRingerMode();
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        } catch (Exception e) {
                            CameraLog.logException(e);
                        }
                    }
                    // The UI switches to capturing before startCapture, and captureStartTime is
                    // taken right after startCapture returns.
                    fragment.updateCaptureUi(true, false);
                    FilmItApp.getService().startCapture(fragment.captureConfig);
                    fragment.captureStartTime = System.currentTimeMillis();
                }
                break;
            }
        }
    }
}
