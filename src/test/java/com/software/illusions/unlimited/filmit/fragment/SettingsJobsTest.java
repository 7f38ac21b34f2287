/*
 * Exercises the settings screens opened from the main screen's buttons. Each test launches through
 * Screens or CaptureHost, opens a screen, clicks rows or switches or picks values in
 * SelectValueFragment, and then checks the saved settings JSON, the camera's request builder, the
 * recreated activity or the media store. Tests that touch the camera start with the capture
 * service bound and a first capture result already delivered. closeCamera runs after each test to
 * restore the locale, stop the camera, tear down CaptureHost and destroy the activity. startAgain
 * mimics a new app start: it waits for an expected JSON fragment, destroys the activity, clears
 * cached settings and builds a fresh activity.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Lut;
import com.software.illusions.unlimited.filmit.render.program.ProgramEnhancedPhoto;
import com.software.illusions.unlimited.filmit.service.CaptureHost;
import com.software.illusions.unlimited.filmit.service.HostMediaCodec;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.widget.AttentionIndicatorView;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The settings jobs, each reached from the main screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Falls back to an empty string, so contains checks simply stay false until the settings are
     * written instead of throwing.
     */
    private static String savedSettings(Context context) {
        return context.getSharedPreferences(ResourcesUtils.getString(R.string.settings_file_name), Context.MODE_PRIVATE)
                .getString("Settings", "");
    }

    /**
     * Only usable in tests started with Screens.startWithService or CaptureHost, since it goes
     * through the connected service.
     */
    private static VideoFrameCapture camera() {
        return FilmItApp.getService().getVideoCaptureController().videoFrameCapture;
    }

    /** The JVM's locale before the test, put back after it: a picked language sets the default (LocaleUtils.setLocale). */
    private final Locale locale = Locale.getDefault();

    /**
     * The locale goes back first; stopCamera returns early without a connected service, and the
     * controller is destroyed last, after the camera and host are down.
     */
    @After
    public void closeCamera() {
        Locale.setDefault(locale);
        Screens.stopCamera();
        CaptureHost.tearDown();
        // Ended here, so the next test's night mode does not recreate it.
        AppStart.controller.destroy();
    }

    @Test
    public void darkThemeIsStoredAndTheActivityRecreated() {
        VideoProductionActivity activity = Screens.start();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        settings.darkThemeItem.performClick();
        // Row 1 stores dark mode 1, read back as DarkThemeMode.ON.
        Screens.pick(activity, 1);

        assertEquals(1, activity.getSharedPreferences("darkThemeMode", Context.MODE_PRIVATE).getInt("darkThemeMode", -1));
        assertEquals(FilmItApp.DarkThemeMode.ON, FilmItApp.getInstance().getDarkThemeMode());
        // The recreate is delayed; after 400 ms of looper time the old activity is destroyed and
        // AppStart.controller holds the recreated one checked below.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue("activity not recreated", activity.isDestroyed());
        assertTrue("recreated activity not in night mode", FilmItApp.getInstance().isDarkThemeEnabled(AppStart.controller.get()));
    }

    @Test
    @Config(qualifiers = "night")
    public void darkThemeOffGivesTheSettingsALightBackground() {
        VideoProductionActivity activity = Screens.start();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        // Luminance under 0.5 counts as dark and over 0.5 as light; under the night qualifier the
        // settings start dark.
        assertTrue("dark settings in a dark system", background(settings) < 0.5f);
        settings.darkThemeItem.performClick();
        // Row 2 turns the dark theme off; the settings are then opened again on the recreated
        // activity.
        Screens.pick(activity, 2);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        settings = Screens.open(AppStart.controller.get(), R.id.settings_button, SettingsFragment.class);
        assertTrue("dark settings with the dark theme off", background(settings) > 0.5f);
    }

    private static float background(SettingsFragment settings) {
        // Relies on the settings root background being a ColorDrawable; luminance runs from 0 for
        // black to 1 for white.
        return Color.luminance(((ColorDrawable) settings.getView().getBackground()).getColor());
    }

    @Test
    public void pickedLanguageIsStoredAndShown() {
        VideoProductionActivity activity = Screens.start();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        settings.languageView.performClick();
        // Row 4 is Deutsch, stored under the key language in the language preference file.
        Screens.pick(activity, 4);

        assertEquals("Deutsch", activity.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", ""));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue("activity not recreated", activity.isDestroyed());
        SettingsFragment german = Screens.await(AppStart.controller.get(), SettingsFragment.class);
        // The recreated activity loads German strings, so the action bar title reads
        // Einstellungen.
        assertEquals("Einstellungen", german.actionBar.getTitle().toString());
    }

    @Test
    public void replayDurationAndZoomAnimatorAreKeptWhenTheAppStartsAgain() {
        VideoProductionActivity activity = Screens.startWithService();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        // One right-arrow tap gives the replay duration of 11 checked after the restart, and row 6
        // sets zoom animator 6; both must survive startAgain.
        settings.duration.findViewById(R.id.sbi_right_arrow).performClick();
        settings.zoomAnimator.performClick();
        Screens.pick(activity, 6);
        activity.onBackPressed();

        startAgain(activity, "\"replayDuration\":11");
        assertTrue(savedSettings(activity).replaceAll("\\s", "").contains("\"zoomAnimator\":6"));
        assertEquals(11, FilmItApp.getSettings().getUiSettings().getReplayDuration());
    }

    @Test
    public void minimizeSwitchShowsTheStoredStateAfterARestart() {
        VideoProductionActivity activity = Screens.startWithService();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        // The switch starts on, matching the shown minimize button; each tap flips the stored
        // flag, which is checked after each restart.
        assertTrue("switch off while the minimize button is shown", settings.minimizeButton.isSwitchOn());
        tap(settings.minimizeButton);

        activity = startAgain(activity, "\"minimizeButtonVisible\":false");
        assertFalse(Screens.main(activity).minimizeButtonLayout.isShown());
        settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        assertFalse("switch on while the stored value is off", settings.minimizeButton.isSwitchOn());
        tap(settings.minimizeButton);

        settings = Screens.open(startAgain(activity, "\"minimizeButtonVisible\":true"), R.id.settings_button, SettingsFragment.class);
        assertTrue("switch off while the stored value is on", settings.minimizeButton.isSwitchOn());
    }

    /** The app goes to the background, where it can be ended, once the settings hold {@code saved}; a new start loads them. */
    private static VideoProductionActivity startAgain(Context context, String saved) {
        // The controller is paused and stopped first, then the JSON with whitespace removed is
        // awaited; Screens.waitFor gives up after about 10 seconds of wall time and the assert
        // fails.
        AppStart.controller.pause().stop();
        assertTrue(Screens.waitFor(() -> savedSettings(context).replaceAll("\\s", "").contains(saved)));
        AppStart.controller.destroy();
        // Clearing both cached fields makes the new activity read the settings back from
        // preferences.
        FilmItApp.getInstance().settingsController = null;
        FilmItApp.getInstance().settings = null;
        // The static controller is replaced, so closeCamera and later calls act on the new
        // activity.
        AppStart.controller = Robolectric.buildActivity(VideoProductionActivity.class, AppStart.launcherIntent()).setup();
        return AppStart.controller.get();
    }

    @Test
    public void resolutionReachesTheSavedSettings() {
        VideoProductionActivity activity = Screens.start();
        CaptureSettingsFragment capture = Screens.open(activity, R.id.account_button, CaptureSettingsFragment.class);
        // The default is 1080x1920; row 1 is stored as width 1280 and height 720 and shown in
        // portrait order as 720x1280.
        assertEquals("1080x1920 (9:16)", capture.resolution.toString());
        capture.resolutionItem.performClick();
        Screens.pick(activity, 1);

        assertTrue(Screens.waitFor(() -> savedSettings(activity).replaceAll("\\s", "").contains("\"resolution\":{\"width\":1280,\"height\":720")));
        assertEquals("720x1280 (9:16)", capture.resolutionItem.getValue());
    }

    @Test
    public void typedTitleStaysWhenASwitchIsTurned() {
        VideoProductionActivity activity = Screens.start();
        CaptureSettingsFragment capture = Screens.open(activity, R.id.account_button, CaptureSettingsFragment.class);
        capture.titleEdit.setText("Holiday");
        // Turning the noise suppressor switch must not reset the typed title.
        capture.noiseSuppressorItem.findViewById(R.id.sbi_switch_layout).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Holiday", capture.titleEdit.getText());
    }

    @Test
    public void whiteBalanceAndExposureReachTheCameraRequest() {
        VideoProductionActivity activity = Screens.startWithService();
        ImageSettingsFragment image = Screens.open(activity, R.id.image_settings_button, ImageSettingsFragment.class);
        image.whiteBalanceItem.performClick();
        Screens.pick(activity, 4); // Off, Auto, Incandescent, Fluorescent, Daylight
        image.exposureModeItem.performClick();
        Screens.pick(activity, 0); // Off

        // AE off is the last change made, so once it arrives the white balance picked before it is
        // read without waiting.
        assertTrue(Screens.waitFor(() -> Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_OFF).equals(camera().requestBuilder.get(CaptureRequest.CONTROL_AE_MODE))));
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT, (int) camera().requestBuilder.get(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals("Daylight", image.whiteBalanceItem.getValue());
        // With auto exposure off the request carries a sensor exposure time.
        assertNotNull(camera().requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
    }

    @Test
    public void exposureCompensationShowsTheCameraStepWithTwoDecimals() {
        VideoProductionActivity activity = Screens.startWithService();
        Screens.open(activity, R.id.image_settings_button, ImageSettingsFragment.class);
        // While the screen is open the camera reports one step of its 1/3 EV compensation.
        VideoFrameCapture capture = camera();
        // The callback is called directly with exposure compensation 1, which the image settings
        // store as brightness 1.
        capture.captureCallback.onCaptureCompleted(capture.captureSession, capture.requestBuilder.build(),
                TotalCaptureResultBuilder.newBuilder()
                        .set(CaptureResult.CONTROL_MODE, CaptureResult.CONTROL_MODE_AUTO)
                        .set(CaptureResult.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_MODE_ON)
                        .set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, 1)
                        .build());
        assertTrue(Screens.waitFor(() -> Screens.main(activity).camera.getImageSettings().getBrightness() == 1));
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> Screens.find(activity.getSupportFragmentManager(), ImageSettingsFragment.class) == null));

        // The screen is opened again so it shows the stored brightness.
        ImageSettingsFragment image = Screens.open(activity, R.id.image_settings_button, ImageSettingsFragment.class);
        // One step of 1/3 EV: 1 × 1/3 = 0.333…, shown with two decimals as 0.33.
        assertEquals("0.33", ((TextView) image.evItem.findViewById(R.id.sbi_value)).getText().toString());
    }

    @Test
    public void stabilizationModeRowReachesTheCameraRequest() {
        // The first camera, the one in use, has optical and electronic stabilization.
        ShadowCameraCharacteristics lens = AppStart.addCamera("1", CameraCharacteristics.LENS_FACING_BACK);
        // Mode values 0 and 1, off and on, are listed for both optical and video stabilization, so
        // the stabilization row is shown.
        lens.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[]{0, 1});
        lens.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[]{0, 1});
        VideoProductionActivity activity = Screens.startWithService();
        CaptureSettingsFragment capture = Screens.open(activity, R.id.account_button, CaptureSettingsFragment.class);
        assertTrue(capture.stabilizationModeItem.isShown());
        assertEquals("Static", capture.stabilizationModeItem.getValue());

        capture.stabilizationModeItem.performClick();
        Screens.pick(activity, 2); // Static, Slow movement, Fast movement
        // Fast movement turns video stabilization on and optical stabilization off, the
        // combination asserted here.
        assertTrue(Screens.waitFor(() -> Integer.valueOf(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON).equals(camera().requestBuilder.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE))));
        assertEquals(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF, (int) camera().requestBuilder.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
        assertEquals("Fast movement", capture.stabilizationModeItem.getValue());
    }

    @Test
    public void toneCurveEditorAndResetReachTheCameraRequest() {
        VideoProductionActivity activity = Screens.startWithService();
        ImageSettingsFragment image = Screens.open(activity, R.id.image_settings_button, ImageSettingsFragment.class);
        // Manual opens the curve editor, which sends its starting curve.
        image.colorSpaceItem.performClick();
        // Row 1 is Manual, which opens the curve editor.
        Screens.pick(activity, 1);
        ToneCurveFragment curve = Screens.await(activity, ToneCurveFragment.class);
        assertNotNull(curve.toneCurveView.curveChannels);
        // The editor's starting curve switches the request to contrast-curve tonemap mode.
        assertTrue(Screens.waitFor(() -> Integer.valueOf(CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE).equals(camera().requestBuilder.get(CaptureRequest.TONEMAP_MODE))));
        assertNotNull(image.camera.getImageSettings().getCustomChannels());

        // Reset puts the default tonemap back and then the camera's default white balance gains.
        image.resetItem.performClick();
        // Reset asks for confirmation first; the dialog's ok button carries it out.
        DialogFragment dialog = Screens.await(activity, DialogFragment.class);
        dialog.getView().findViewById(R.id.d_ok_button).performClick();
        assertTrue(Screens.waitFor(() -> camera().requestBuilder.get(CaptureRequest.COLOR_CORRECTION_GAINS) != null));
        assertEquals(Integer.valueOf(CaptureRequest.TONEMAP_MODE_FAST), camera().requestBuilder.get(CaptureRequest.TONEMAP_MODE));
        RggbChannelVector gains = camera().requestBuilder.get(CaptureRequest.COLOR_CORRECTION_GAINS);
        // Red 2 and blue 1.5 are the gains of the first capture result sent in
        // Screens.startWithService, so reset brings back the camera's own gains.
        assertEquals(2f, gains.getRed(), 0.001f);
        assertEquals(1.5f, gains.getBlue(), 0.001f);
    }

    @Test
    @Config(shadows = HostMediaCodec.class)
    public void pickedFilterIsKept() {
        // Launched through CaptureHost with the HostMediaCodec shadow, which the photo path below
        // uses; it returns the main fragment.
        VideoProductionFragment main = CaptureHost.launch(AppStart.launcherIntent());
        FiltersFragment filters = Screens.open((VideoProductionActivity) main.getActivity(), R.id.filter_button, FiltersFragment.class);
        // Row 2 is stored as filter 2, marked in the adapter, and switches the preview to the
        // ProgramEnhancedPhoto program.
        Screens.clickRow(filters.recyclerView, 2);

        assertEquals(2, FilmItApp.getSettings().getFilter());
        assertEquals(2, filters.filtersAdapter.selectedPosition);
        assertTrue(Screens.waitFor(() -> main.previewRenderer.activeProgram instanceof ProgramEnhancedPhoto));

        // The filters screen's photo button takes the filtered preview into the library.
        filters.photoButton.performClick();
        assertTrue(AppStart.runUntil(() -> main.previewRenderer.photoUri != null));
        // Two camera frames are fed once a photo uri exists, so the renderer can produce the
        // photo.
        CaptureHost.cameraFrames(main, 2);
        assertTrue(AppStart.runUntil(() -> filters.photoButton.getPhotoUri() != null));
        ContentValues image = CaptureHost.mediaStore.rows("images").get(0);
        // The name must be IMG_, eight digits, an underscore, six digits and .jpg, under
        // DCIM/#FilmIt/, with a non-empty file behind the uri.
        assertTrue(image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals("DCIM/#FilmIt/", image.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(CaptureHost.mediaStore.file(filters.photoButton.getPhotoUri()).length() > 0);
    }

    @Test
    public void lutIsSetFromAPickedImage() {
        VideoProductionActivity activity = Screens.startWithService();
        ImageSettingsFragment image = Screens.open(activity, R.id.image_settings_button, ImageSettingsFragment.class);
        image.lutItem.performClick();
        AddLutFragment lutScreen = Screens.await(activity, AddLutFragment.class);
        lutScreen.addContentItem.performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals("image/*", pick.intent.getType());

        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The result goes straight to the activity with the chosen uri; the idle lets the lut be
        // applied.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        Lut lut = image.camera.getImageSettings().getLut();
        assertNotNull(lut);
        assertEquals(uri.toString(), lut.getUri());
        assertTrue(lutScreen.hasContent());
    }

    @Test
    public void pickedLutIsKeptWhenTheAppStartsAgain() {
        VideoProductionActivity activity = Screens.startWithService();
        ImageSettingsFragment image = Screens.open(activity, R.id.image_settings_button, ImageSettingsFragment.class);
        image.lutItem.performClick();
        Screens.await(activity, AddLutFragment.class).addContentItem.performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // Image settings are stored per camera key, so the key is taken before the restart and
        // used to look them up afterwards.
        String key = image.camera.getSettingsKey();
        startAgain(activity, "\"uri\":\"" + uri + "\"");
        Lut lut = FilmItApp.getSettings().getImageSettings(key).second.getLut();
        assertNotNull(lut);
        assertEquals(uri.toString(), lut.getUri());
    }

    @Test
    public void paidSwitchesSnapBackAndOpenThePurchaseScreen() {
        VideoProductionActivity activity = Screens.start();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        // A fresh start is the free version.
        assertTrue(activity.isFreeVersion());

        // Tapped in the free version, each paid switch opens the purchase screen for its feature
        // and stays off in both the view and the settings.
        tap(settings.backgroundVideoCapture);
        assertEquals(PurchaseFragment.Feature.BACKGROUND_VIDEO_CAPTURE, Screens.await(activity, PurchaseFragment.class).feature);
        assertFalse(settings.backgroundVideoCapture.isSwitchOn());
        assertFalse(FilmItApp.getSettings().getUiSettings().isBackgroundVideoCapture());
        back(activity);

        tap(settings.hiddenFolder);
        assertEquals(PurchaseFragment.Feature.HIDDEN_FOLDER, Screens.await(activity, PurchaseFragment.class).feature);
        assertFalse(settings.hiddenFolder.isSwitchOn());
        assertFalse(FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder());
        back(activity);

        // Paid (set by the test), the switch stays on and no purchase screen opens.
        activity.freeVersion = false;
        tap(settings.hiddenFolder);
        assertTrue(settings.hiddenFolder.isSwitchOn());
        assertTrue(FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder());
        assertNull(Screens.find(activity.getSupportFragmentManager(), PurchaseFragment.class));
    }

    @Test
    @Config(shadows = HostMediaCodec.class)
    public void gridAndAudioLevelSwitchesShowOverTheRecording() {
        VideoProductionFragment main = CaptureHost.launch(AppStart.launcherIntent());
        VideoProductionActivity activity = (VideoProductionActivity) main.getActivity();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        // Grid and audio level are switched on before recording; while capturing, the indicators
        // must show the horizon and the audio levels.
        tap(settings.phiGrid);
        tap(settings.audioLevel);
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> Screens.find(activity.getSupportFragmentManager(), SettingsFragment.class) == null));

        // The microphone hears a steady sound.
        CaptureHost.micSample = 0x10;
        main.captureButton.performClick();
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureRunning));
        AttentionIndicatorView indicators = main.getView().findViewById(R.id.nodes_of_attention_view);
        assertTrue(indicators.isShown());
        assertTrue(indicators.showHorizon && indicators.showAudioLevels && indicators.captureActive);
        // A positive level in slot 0 shows the microphone samples reached the indicator.
        assertTrue("no audio level", Screens.waitFor(() -> indicators.audioLevels[0] > 0));
        StreamHost.stopCapture(main);
    }

    @Test
    public void zoomPresetButtonZoomsTheCameraRequestToThePreset() {
        VideoProductionActivity activity = Screens.startWithService();
        ZoomSettingsFragment zoom = Screens.open(activity, R.id.zoom_button, ZoomSettingsFragment.class);
        // Zoom buttons and smooth zoom are switched on; after ten right-arrow taps the preset is
        // 3, as asserted.
        tap(zoom.zoomButtonsItem);
        tap(zoom.smoothZoomItem);
        for (int i = 0; i < 10; i++) {
            zoom.zoomPresetItem.rightArrowView.performClick();
        }
        assertEquals(3f, zoom.listener.getCamera().getImageSettings().getZoomPreset(), 0.001f);
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> Screens.find(activity.getSupportFragmentManager(), ZoomSettingsFragment.class) == null));

        View preset = Screens.main(activity).getView().findViewById(R.id.zoom2_button);
        assertTrue(preset.isShown());
        preset.performClick();
        // The 4000x3000 sensor cropped to a third.
        assertTrue(Screens.waitFor(() -> new Rect(1333, 1000, 2667, 2000).equals(camera().requestBuilder.get(CaptureRequest.SCALER_CROP_REGION))));
    }

    @Test
    public void zoomAnimatorIsPicked() {
        VideoProductionActivity activity = Screens.startWithService();
        ZoomSettingsFragment zoom = Screens.open(activity, R.id.zoom_button, ZoomSettingsFragment.class);
        // Smooth zoom is switched on before the animator row is used; row 6 shows Overshoot and
        // stores 6.
        tap(zoom.smoothZoomItem);
        zoom.zoomAnimatorItem.performClick();
        Screens.pick(activity, 6);

        assertEquals("Overshoot", zoom.zoomAnimatorItem.getValue());
        assertEquals(6, zoom.listener.getCamera().getImageSettings().getZoomAnimator());
    }

    @Test
    public void muteNotificationSwitchTurnsOffWithoutPolicyAccess() {
        // Stored on before the launch; tapping the switch without notification policy access ends
        // with the flag off.
        FilmItApp.getSettings().getUiSettings().setMuteNotifications(true);
        VideoProductionActivity activity = Screens.start();
        SettingsFragment settings = Screens.open(activity, R.id.settings_button, SettingsFragment.class);
        tap(settings.muteNotification);

        assertFalse(FilmItApp.getSettings().getUiSettings().isMuteNotifications());
        // The screen's layouts are inflated in the background; they are awaited so none is left for the next test.
        assertTrue(Screens.waitFor(() -> settings.getLayoutViewManager().views.containsKey(R.layout.fr_dialog)));
    }

    /**
     * Waits for the purchase screen to leave, then idles so the settings screen settles before the
     * next tap.
     */
    private static void back(VideoProductionActivity activity) {
        activity.onBackPressed();
        assertTrue("purchase screen still shown", Screens.waitFor(() -> Screens.find(activity.getSupportFragmentManager(), PurchaseFragment.class) == null));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Clicks the switch's layout and then idles 500 ms, so the change and any screen it opens are
     * applied.
     */
    private static void tap(SettingBooleanItem item) {
        item.findViewById(R.id.sbi_switch_layout).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
