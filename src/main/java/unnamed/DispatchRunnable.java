/*
 * Packs several deferred actions into one Runnable. The int kind chosen at construction selects a
 * branch in run, and first, second and third hold that branch's arguments, which are cast to the
 * types it expects. run keeps no state of its own, but its branches change fields of the objects
 * passed in, such as player, fragment, camera and capture-callback fields. Any kind other than 0,
 * 3 to 6 and 10 to 14 does nothing. Kind 13 is the largest branch: it folds each camera capture
 * result into working image settings, stores them, and completes pending focus, exposure and
 * white-balance metering.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.util.Pair;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.api.RtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.capture.video.FrameCaptureCallback;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.fragment.CameraFragment;
import com.software.illusions.unlimited.filmit.fragment.CropImageFragment;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.fragment.MergeVideoFragment;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.player.MediaCodecPlayer;
import com.software.illusions.unlimited.filmit.player.NativePlayer;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.utils.CameraUtils;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.CameraPreview;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of several deferred actions, selected by kind, on up to three captured values.
 */
public final class DispatchRunnable implements Runnable
{
    /**
     * Selects the branch run executes; only 0, 3 to 6 and 10 to 14 do work, and every other value,
     * negative ones included, is a no-op.
     */
    public final int kind;
    /**
     * Arguments for the chosen branch, untyped here; if they do not match what the kind expects,
     * the casts in run throw ClassCastException when it executes, not at construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the three arguments in the same order they are given.
     */
    public DispatchRunnable(Object first, Object second, Object third, int kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The String parameter comes second but is stored in third, while the next parameter goes to
     * second; so new DispatchRunnable(p, "x", l, 0) yields first=p, second=l, third="x", which is
     * the order kind 0 reads (preview, listener, signal type).
     */
    public DispatchRunnable(Object first, String id, Object second, int kind)
    {
        this.kind = kind;
        this.first = first;
        this.third = id;
        this.second = second;
    }

    @Override
    public final void run()
    {
        // The fields are final, so these locals only shorten the casts in each branch.
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        int kind = this.kind;

        if(kind == 0)
        {
            CameraPreview cameraPreview = (CameraPreview) first;
            CameraFragment.Listener listener = (CameraFragment.Listener) second;
            String signalType = (String) third;

            // Starts the preview with the listener and the signal type; the string arrives in
            // third, the slot the String-taking constructor fills.
            cameraPreview.start(listener, signalType);
        }
        else if(kind == 1)
        {
            // Library-internal task (no app code); its renamed library call has no public
            // counterpart, so nothing is run here.
        }
        else if(kind == 2)
        {
            // Library-internal task (no app code); its renamed library call has no public
            // counterpart, so nothing is run here.
        }
        else if(kind == 3)
        {
            // Tears down the crop screen before reporting: it clears crop data, recycles the
            // source bitmap and finishes the fragment, and only then hands the result Uri to the
            // listener.
            CropImageFragment cropImageFragment = (CropImageFragment) first;

            cropImageFragment.cropData.clear();

            Bitmap bitmap = (Bitmap) second;
            // After recycle the bitmap can no longer be drawn or read, so nothing later in this
            // branch uses it and only the Uri is passed on.
            bitmap.recycle();

            cropImageFragment.finish();

            CropImageFragment.Listener listener = cropImageFragment.listener;
            // The listener is optional; with none set, the crop screen still closes, but nobody is
            // told the result.
            if(listener != null)
            {
                listener.onImageCropped((Uri) third);
            }
        }
        else if(kind == 4)
        {
            // Opens a video in the player: builds a media file from the Uri, reads its metadata,
            // then starts a decoder that renders into the player's surface.
            MediaCodecPlayer player = (MediaCodecPlayer) first;
            Uri fileUri = (Uri) second;

            String name = FileUtils.getOpenableFileNameByUri(fileUri);
            String outputPath = FileUtils.getRealPathFromURI(fileUri);

            // Strips the extension from the display name; if the result is empty, the branch ends
            // here, the player is left untouched and no decoder is started.
            name = FileUtils.removeExtension(name);

            if(!TextUtils.isEmpty(name))
            {
                player.mediaFile = LibraryFragment.MediaFile.createMediaFile(name, outputPath);

                player.mediaFile.setDisplayName(name);
                player.mediaFile.setVideo(true);

                // The retriever lives only for parseMetadata and is released as soon as that
                // returns; a failed release surfaces as an unchecked RuntimeException.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                LibraryFragment.MediaFile mediaFile = player.mediaFile;
                Context context = (Context) third;
                LibraryFragment.parseMetadata(context, mediaFile, retriever);

                try
                {
                    retriever.release();
                }
                catch(IOException e)
                {
                    throw new RuntimeException(e);
                }

                // Metadata duration is in milliseconds and the trim range takes microseconds, so a
                // 2500 ms clip becomes 2,500,000 µs.
                player.mediaFile.getTrimRange().setDuration(TimeUnit.MILLISECONDS.toMicros(player.mediaFile.getDuration()));

                // Builds one edit task for the whole file: the trim range and crop rect come from
                // the media file, and the flag is true only while the app reports portrait
                // orientation.
                VideoEditorDecoder.VideoEditTask videoEditTask = new VideoEditorDecoder.VideoEditTask(
                        fileUri,
                        player.mediaFile.getTrimRange(),
                        FilmItApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT,
                        player.mediaFile.getCropRect()
                );

                // HudHideRunnable kind 0 is queued on the player's handler before the decoder is
                // built; it runs later, on that handler's thread.
                player.handler.post(new HudHideRunnable(player, 0));

                // Assigns the player's decoder field; the decoder draws into the player's surface
                // through its renderer, runs in player mode, and reports to a
                // DecoderPlayerListener bound to this player.
                player.decoder = new VideoEditorDecoder(Collections.singletonList(videoEditTask), player.surface, player.renderer);
                player.decoder.setPlayerMode(true);
                player.decoder.start(context, new DecoderPlayerListener(player));
            }
        }
        else if(kind == 5)
        {
            // Handles a video added to the merge screen: keeps read access to its Uri, then
            // rebuilds the timeline and scrolls to the pending item.
            MergeVideoFragment mergeVideoFragment = (MergeVideoFragment) first;
            Context context = (Context) second;
            Uri videoFileUri = (Uri) third;

            // Persisting the read grant lets this Uri be opened again later, even after a restart;
            // the content resolver throws SecurityException if the Uri carries no persistable
            // grant.
            context.getContentResolver().takePersistableUriPermission(videoFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            mergeVideoFragment.rebuildTimeline();
            // The scroll comes after rebuildTimeline so that pendingMediaIndex refers to the
            // rebuilt list.
            mergeVideoFragment.mediaRecyclerView.scrollToPosition(mergeVideoFragment.pendingMediaIndex);
        }
        else if(kind == 6)
        {
            // Loads a file into the wrapped MediaPlayer and starts asynchronous preparation;
            // readiness or failure is reported through the MediaPlayer's own listeners, not by
            // this branch.
            NativePlayer nativePlayer = (NativePlayer) first;
            Context context = (Context) second;
            Uri fileUri = (Uri) third;

            MediaPlayer mediaPlayer = nativePlayer.mediaPlayer;
            try
            {
                // Each step has its own catch, so a failed setDataSource is only logged and
                // prepareAsync is still tried; in that idle state it throws IllegalStateException,
                // which is logged too.
                mediaPlayer.setDataSource(context, fileUri);
            }
            catch(Throwable ignored)
            {
                ignored.printStackTrace();
            }
            try
            {
                mediaPlayer.prepareAsync();
            }
            catch(Throwable ignored)
            {
                ignored.printStackTrace();
            }
        }
        else if(kind == 7)
        {
            // Library-internal task (no app code); its renamed library call has no public
            // counterpart, so nothing is run here.
        }
        else if(kind == 8)
        {
            // Library-internal task (no app code); its renamed library call has no public
            // counterpart, so nothing is run here.
        }
        else if(kind == 9)
        {
            // Library-internal task (no app code); its renamed library call has no public
            // counterpart, so nothing is run here.
        }
        else if(kind == 10)
        {
            RtmpUrlFetcher rtmpUrlFetcher = (RtmpUrlFetcher) first;
            // fetch reports failure by returning the exception instead of throwing it; null means
            // success.
            Exception exception = rtmpUrlFetcher.fetch((CaptureConfig.Channel) second);

            // The listener is called on whatever thread runs this runnable, right after fetch
            // returns; a null listener throws NullPointerException.
            RtmpUrlFetcher.Listener listener = (RtmpUrlFetcher.Listener) third;
            if(exception == null)
            {
                listener.onChannelFetchSuccess();
            }
            else
            {
                listener.onChannelFetchError(exception);
            }
        }
        else if(kind == 11)
        {
            ImageButton imageButton = (ImageButton) first;
            // Re-enables the button first, then passes it and the text view to ViewUtils.gone, and
            // runs the follow-up runnable last.
            imageButton.setEnabled(true);

            TextView textView = (TextView) second;
            ViewUtils.gone(imageButton, textView);

            Runnable runnable = (Runnable) third;
            runnable.run();
        }
        else if(kind == 12)
        {
            VideoCaptureController videoCaptureController = (VideoCaptureController) first;
            VideoFrameCapture videoFrameCapture = videoCaptureController.videoFrameCapture;

            // Starts frame capture on the controller's VideoFrameCapture with the given camera and
            // target surface.
            videoFrameCapture.start((Camera) second, (Surface) third);
        }
        else if(kind == 13)
        {
            // Arguments for this kind: first is the FrameCaptureCallback, second the
            // CaptureRequest that produced the result, third the TotalCaptureResult.
            Camera.ImageSettings imageSettings;

            // Copies the values reported by the camera into the current image settings
            FrameCaptureCallback frameCallback = (FrameCaptureCallback) first;
            Settings settings = FilmItApp.getSettings();
            VideoFrameCapture capture = frameCallback.capture;
            // The stored pair holds the camera's default settings in first and the settings
            // restored as current in second; null means nothing is stored yet under this camera's
            // settings key.
            Pair storedImageSettings = settings.getImageSettings(capture.camera.getSettingsKey());

            Camera.ImageSettings defaultImageSettings = storedImageSettings == null ? null : (Camera.ImageSettings) storedImageSettings.first;
            // With nothing stored, the camera starts from fresh settings, and the working copy is
            // saved as its default near the end of this branch.
            if(defaultImageSettings == null)
            {
                capture.camera.setImageSettings(new Camera.ImageSettings());
            }
            else if(capture.camera.getImageSettings() == null)
            {
                // A new start: the camera takes back its stored settings, as OverlayCamera.load does.
                capture.camera.setDefaultImageSettings(defaultImageSettings);
                capture.camera.setImageSettings(new Camera.ImageSettings((Camera.ImageSettings) storedImageSettings.second));
            }
            // The working copy lives on the callback and is created only once, from the camera's
            // settings; every later result updates that same instance.
            if(frameCallback.imageSettings == null)
            {
                imageSettings = new Camera.ImageSettings(capture.camera.getImageSettings());
                frameCallback.imageSettings = imageSettings;
            }

            imageSettings = frameCallback.imageSettings;
            CaptureResult captureResult = (TotalCaptureResult) third;

            TonemapCurve tonemapCurve = captureResult.get(CaptureResult.TONEMAP_CURVE);
            if(tonemapCurve != null)
            {
                if(defaultImageSettings == null)
                {
                    // Copies the device's tonemap curves for the red, green and blue channels
                    // (indexes 0 to 2); each point is an input/output pair, so a 64-point curve
                    // needs 128 floats.
                    float[][] colorCurves = new float[3][];
                    for(int i = 0; i <= 2; ++i)
                    {
                        float[] colorCurve = new float[tonemapCurve.getPointCount(i) * 2];
                        tonemapCurve.copyColorCurve(i, colorCurve, 0);
                        colorCurves[i] = colorCurve;
                    }

                    // The captured curves become a preset named by the default_string resource.
                    imageSettings.setTonemapPreset(new Camera.TonemapPreset(ResourcesUtils.getString(R.string.default_string), colorCurves));
                }
                else
                {
                    // With stored settings, the preset is taken from the stored pair's second
                    // element instead of from the curve in this result.
                    Pair imageSettings1 = FilmItApp.getSettings().getImageSettings(capture.camera.getSettingsKey());
                    Camera.ImageSettings defaultSettings = (Camera.ImageSettings) imageSettings1.second;
                    Camera.TonemapPreset tonemapPreset = defaultSettings.getTonemapPreset();
                    imageSettings.setTonemapPreset(tonemapPreset);
                }
            }
            // CaptureResult reports the values the device used for this frame; each is read
            // through CameraUtils.validateSetting before it is stored.
            imageSettings.setOisMode(CameraUtils.validateSetting(CaptureResult.LENS_OPTICAL_STABILIZATION_MODE, captureResult));
            imageSettings.setEisMode(CameraUtils.validateSetting(CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE, captureResult));
            imageSettings.setBrightness(CameraUtils.validateSetting(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, captureResult));
            imageSettings.setAwbMode(CameraUtils.validateSetting(CaptureResult.CONTROL_AWB_MODE, captureResult));

            // The locks are copied only when the result carries them, so an absent key keeps the
            // previous value.
            if(captureResult.get(CaptureResult.CONTROL_AWB_LOCK) != null)
            {
                imageSettings.setAwbLock(captureResult.get(CaptureResult.CONTROL_AWB_LOCK));
            }
            imageSettings.setExposureMode(CameraUtils.validateSetting(CaptureResult.CONTROL_AE_MODE, captureResult));

            if(captureResult.get(CaptureResult.CONTROL_AE_LOCK) != null)
            {
                imageSettings.setAeLock(captureResult.get(CaptureResult.CONTROL_AE_LOCK));
            }

            // Exposure mode 0 is CONTROL_AE_MODE_OFF in Camera2; with auto exposure on, the
            // sensor's ISO, exposure time and frame duration go into both the working copy and the
            // camera's settings.
            if(imageSettings.getExposureMode() != 0)
            {
                if(captureResult.get(CaptureResult.SENSOR_SENSITIVITY) != null)
                {
                    imageSettings.setIso(captureResult.get(CaptureResult.SENSOR_SENSITIVITY));

                    // Writing into the camera's settings as well matters because the copy-back
                    // below takes ISO, exposure time and frame duration from the camera; without
                    // it, the values auto exposure chose would be replaced by older ones.
                    capture.camera.getImageSettings().setIso(imageSettings.getIso());
                }
                if(captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null)
                {
                    imageSettings.setExposureTime(captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));

                    capture.camera.getImageSettings().setExposureTime(imageSettings.getExposureTime());
                }
                if(captureResult.get(CaptureResult.SENSOR_FRAME_DURATION) != null)
                {
                    imageSettings.setFrameDuration(captureResult.get(CaptureResult.SENSOR_FRAME_DURATION));

                    capture.camera.getImageSettings().setFrameDuration(imageSettings.getFrameDuration());
                }
            }
            else if(FilmItApp.getSession().isProMode())
            {
                // With auto exposure off, only pro mode copies the sensor values, and only into
                // the working copy, not into the camera's settings.
                if(captureResult.get(CaptureResult.SENSOR_SENSITIVITY) != null)
                {
                    imageSettings.setIso(captureResult.get(CaptureResult.SENSOR_SENSITIVITY));
                }
                if(captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null)
                {
                    imageSettings.setExposureTime(captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
                }
                if(captureResult.get(CaptureResult.SENSOR_FRAME_DURATION) != null)
                {
                    imageSettings.setFrameDuration(captureResult.get(CaptureResult.SENSOR_FRAME_DURATION));
                }
            }

            imageSettings.setAntiBandingMode(CameraUtils.validateSetting(CaptureResult.CONTROL_AE_ANTIBANDING_MODE, captureResult));
            imageSettings.setEffect(CameraUtils.validateSetting(CaptureResult.CONTROL_EFFECT_MODE, captureResult));
            // Focus distance is copied only when it is reported; Camera2 gives it in diopters.
            Float focusDistance = captureResult.get(CaptureResult.LENS_FOCUS_DISTANCE);
            if(focusDistance != null)
            {
                imageSettings.setFocusDistance(focusDistance);
            }
            imageSettings.setFocusMode(CameraUtils.validateSetting(CaptureResult.CONTROL_AF_MODE, captureResult));
            // The white-balance preset keeps only the red and blue gains of the RGGB vector; both
            // green gains are dropped.
            RggbChannelVector rggbChannelVector = captureResult.get(CaptureResult.COLOR_CORRECTION_GAINS);

            if(rggbChannelVector != null)
            {
                Camera.ColorTemperaturePreset preset = new Camera.ColorTemperaturePreset(rggbChannelVector.getRed(), rggbChannelVector.getBlue());
                imageSettings.setColorTemperaturePreset(preset);
            }

            // These three modes are optional keys, so each is set only when the result carries it
            // and otherwise keeps its previous value.
            if(captureResult.get(CaptureResult.SHADING_MODE) != null)
            {
                imageSettings.setShadingMode(CameraUtils.validateSetting(CaptureResult.SHADING_MODE, captureResult));
            }
            if(captureResult.get(CaptureResult.EDGE_MODE) != null)
            {
                imageSettings.setEdgeMode(CameraUtils.validateSetting(CaptureResult.EDGE_MODE, captureResult));
            }
            if(captureResult.get(CaptureResult.NOISE_REDUCTION_MODE) != null)
            {
                imageSettings.setNoiseReductionMode(CameraUtils.validateSetting(CaptureResult.NOISE_REDUCTION_MODE, captureResult));
            }
            // Control mode is taken straight from the result, without validateSetting and without
            // a presence check.
            imageSettings.setControlMode(captureResult.get(CaptureResult.CONTROL_MODE));

            // Compares the updated working copy with the camera's settings; a difference, or pro
            // mode, triggers the copy-back below.
            boolean equalsToDefaultImageSettings = imageSettings.equals(capture.camera.getImageSettings());

            Handler mainHandler = capture.mainHandler;
            if(!equalsToDefaultImageSettings || FilmItApp.getSession().isProMode())
            {
                // GL-side adjustments, manual exposure values, flash and zoom always come from
                // the camera, so a result cannot override them. The camera then receives a copy, so
                // later edits to the working instance do not leak into it.
                imageSettings.setContrast(capture.camera.getImageSettings().getContrast());
                imageSettings.setSaturation(capture.camera.getImageSettings().getSaturation());
                imageSettings.setBrightnessGl(capture.camera.getImageSettings().getBrightnessGl());
                imageSettings.setGamma(capture.camera.getImageSettings().getGamma());
                imageSettings.setVibrance(capture.camera.getImageSettings().getVibrance());
                imageSettings.setLut(capture.camera.getImageSettings().getLut());
                imageSettings.setIso(capture.camera.getImageSettings().getIso());
                imageSettings.setExposureTime(capture.camera.getImageSettings().getExposureTime());
                imageSettings.setFrameDuration(capture.camera.getImageSettings().getFrameDuration());
                imageSettings.setFlashEnabled(capture.camera.getImageSettings().isFlashEnabled());
                imageSettings.setZoomPreset(capture.camera.getImageSettings().getZoomPreset());
                imageSettings.setZoomAnimator(capture.camera.getImageSettings().getZoomAnimator());
                imageSettings.setZoomDuration(capture.camera.getImageSettings().getZoomDuration());
                capture.camera.setImageSettings(new Camera.ImageSettings(imageSettings));

                // After the camera has taken the new settings, HudHideRunnable kind 23 is posted
                // with this callback on capture.mainHandler.
                mainHandler.post(new HudHideRunnable(frameCallback, 23));
            }

            // When nothing was stored, a separate copy of the working settings becomes both the
            // camera's default and the stored entry; otherwise the camera's current settings are
            // stored under its key.
            if(defaultImageSettings == null)
            {
                Camera.ImageSettings imageSettings2 = new Camera.ImageSettings(imageSettings);
                capture.camera.setDefaultImageSettings(imageSettings2);
                FilmItApp.getSettings().updateImageSettings(capture.camera.getSettingsKey(), imageSettings2);
            }
            else
            {
                FilmItApp.getSettings().updateImageSettings(capture.camera.getSettingsKey(), capture.camera.getImageSettings());
            }

            // The three blocks below complete a pending metering request whose id is
            // frameCallback.cameraId; a missing state key in the result instead marks that
            // metering kind as unsupported on this camera.
            Integer afState = captureResult.get(CaptureResult.CONTROL_AF_STATE);
            Handler cameraHandler = capture.cameraHandler;
            CaptureRequest captureRequest = (CaptureRequest) second;
            FrameCaptureCallback callback = capture.captureCallback;
            if(afState == null)
            {
                capture.camera.setMeteringAfSupported(false);
            }
            else
            {
                String cameraId = frameCallback.cameraId;
                // A null id means no metering is pending; otherwise the id must equal the tag of
                // the request that produced this result.
                if(cameraId != null && cameraId.equals(captureRequest.getTag()))
                {
                    DebugUtils.log(frameCallback, "afState:" + afState);
                    // In Camera2, AF state 4 is FOCUSED_LOCKED and 2 is PASSIVE_FOCUSED; either
                    // one counts as focus done.
                    if(afState == 4 || afState == 2)
                    {
                        String elementId = frameCallback.cameraId;
                        // The id's last character must be the FOCUS ordinal written as a digit; an
                        // id ending in another character is left for the exposure or white-balance
                        // block.
                        if(elementId.substring(elementId.length() - 1).equals("" + VideoFrameCapture.MeteringType.FOCUS.ordinal()))
                        {
                            String elementUid = frameCallback.cameraId;
                            // Clearing the id makes completion one-shot: the blocks below and
                            // later results no longer match it, and the builder's tag is cleared
                            // as well.
                            frameCallback.cameraId = null;
                            capture.requestBuilder.setTag("");
                            // Resets the AF trigger to 0 (IDLE) and reissues the repeating request
                            // so the trigger is not sent again with every frame; a failure there
                            // is only logged, and completion is still posted.
                            capture.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
                            try
                            {
                                capture.captureSession.setRepeatingRequest(capture.requestBuilder.build(), callback, cameraHandler);
                            }
                            catch(Throwable ignored)
                            {
                                ignored.printStackTrace();
                            }

                            // Reports focus completion (type 0) on the main handler, using the id
                            // saved before it was cleared.
                            mainHandler.post(new MeteringDoneRunnable(frameCallback, elementUid, 0));
                        }
                    }
                }
            }

            Integer aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);
            if(aeState == null)
            {
                capture.camera.setMeteringAeSupported(false);
            }
            else
            {
                String cameraId = frameCallback.cameraId;
                if(cameraId != null && cameraId.equals(captureRequest.getTag()))
                {
                    // In Camera2, AE state 2 is CONVERGED; only that state ends exposure metering.
                    boolean aeStateIsCorrect = aeState == 2;
                    DebugUtils.log(frameCallback, "aeState:" + aeState);
                    if(aeStateIsCorrect)
                    {
                        String elementId = frameCallback.cameraId;
                        // Matches only an id whose last character is the EXPOSURE ordinal as a
                        // digit.
                        if(elementId.substring(elementId.length() - 1).equals("" + VideoFrameCapture.MeteringType.EXPOSURE.ordinal()))
                        {
                            String elementUid = frameCallback.cameraId;
                            frameCallback.cameraId = null;
                            capture.requestBuilder.setTag("");
                            // Resets the precapture trigger to 0 (IDLE) and reissues the repeating
                            // request, as the focus block does.
                            capture.requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 0);
                            try
                            {
                                capture.captureSession.setRepeatingRequest(capture.requestBuilder.build(), callback, cameraHandler);
                            }
                            catch(Throwable ignored)
                            {
                                ignored.printStackTrace();
                            }

                            // Reports exposure completion (type 1) with the saved id.
                            mainHandler.post(new MeteringDoneRunnable(frameCallback, elementUid, 1));
                        }
                    }
                }
            }

            Integer awbState = captureResult.get(CaptureResult.CONTROL_AWB_STATE);
            if(awbState == null)
            {
                capture.camera.setMeteringWbSupported(false);
            }
            else
            {
                String cameraId = frameCallback.cameraId;
                if(cameraId != null && cameraId.equals(captureRequest.getTag()))
                {
                    // In Camera2, AWB state 2 is CONVERGED; only that state ends white-balance
                    // metering.
                    boolean awbStateIsCorrect = awbState == 2;
                    DebugUtils.log(frameCallback, "wbState:" + awbState);
                    if(awbStateIsCorrect)
                    {
                        String elementId = frameCallback.cameraId;
                        if(elementId.substring(elementId.length() - 1).equals("" + VideoFrameCapture.MeteringType.WHITE_BALANCE.ordinal()))
                        {
                            String elementUid = frameCallback.cameraId;
                            frameCallback.cameraId = null;
                            // Here only the id and the builder's tag are cleared; unlike the
                            // blocks above, no new repeating request is issued.
                            capture.requestBuilder.setTag("");

                            // Reports white-balance completion (type 2) with the saved id.
                            mainHandler.post(new MeteringDoneRunnable(frameCallback, elementUid, 2));
                        }
                    }
                }
            }
        }
        else if(kind == 14)
        {
            ((VideoWithOverlaysRenderer) first).calculateVideoSizeInternal(
                    (CaptureConfig.Resolution) second,
                    (VideoEditorDecoder.VideoEditTask) third
            );
        }
        else
        {
            // Catch-all for every kind not matched above; it was a library-internal task (no app
            // code) whose renamed library call has no public counterpart, so nothing is run here.
        }
    }
}
