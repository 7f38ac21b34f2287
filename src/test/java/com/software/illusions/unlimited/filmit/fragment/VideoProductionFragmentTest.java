/*
 * Tests the main camera screen started by MainScreenHost.start: its open camera and drawn preview,
 * the screen each button opens, the free-space check before a capture, switching among two or
 * three cameras, and the volume, facing and minimize buttons that settings turn on. Each test
 * waits for app state through AppStart.runUntil and the teardown calls MainScreenHost.tearDown
 * after it. The helpers read the service's capture controller to see which camera device is
 * connected, and pop the main screen's child back stack so every tap starts from the bare main
 * screen.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.render.WindowSurface;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoProductionFragmentTest {

    private static VideoFrameCapture frameCapture() {
        // Read through the app's service on each call, so it reflects whatever frame capture the
        // controller holds at that moment.
        return FilmItApp.getService().getVideoCaptureController().videoFrameCapture;
    }

    /** The screen the last tap opened on top of the main screen, or null. */
    private static Fragment openedScreen(VideoProductionFragment fragment) {
        AppStart.runUntil(() -> !fragment.getChildFragmentManager().getFragments().isEmpty());
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        // The last child is the one the latest tap added; null only when no child appeared within
        // runUntil's wait.
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    private static void back(VideoProductionFragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the child back stack, and
        // the wait below makes sure the children are gone before the next tap.
        fragment.getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AppStart.runUntil(() -> fragment.getChildFragmentManager().getFragments().isEmpty());
    }

    @After
    public void tearDown() {
        MainScreenHost.tearDown();
    }

    @Test
    public void startsWithCameraOpenPreviewDrawnAndButtonsShown() {
        VideoProductionFragment fragment = MainScreenHost.start();
        // The renderer and capture session are read only after cameraReady, since they are set up
        // as the camera opens.
        assertTrue(AppStart.runUntil(() -> fragment.cameraReady));

        CameraFragment.PreviewRenderer renderer = fragment.previewRenderer;
        assertNotNull(renderer.eglCore);
        // The renderer's surfaces are looked up by the string form of the preview's
        // SurfaceTexture.
        WindowSurface preview = renderer.surfaces.get(fragment.cameraPreview.getSurfaceTexture().toString());
        assertTrue(preview.isPreview());
        assertTrue(renderer.previewSurface.isValid());
        // The camera opened at start is the one with id "0".
        assertEquals("0", frameCapture().connectedCameraDevice.getId());
        assertNotNull(frameCapture().captureSession);
        // Each of these eleven buttons must be both visible on screen and enabled.
        for (View button : new View[]{fragment.accountButton, fragment.settingsButton, fragment.overlaysButton,
                fragment.filterButton, fragment.imageSettingsButton, fragment.zoomButton, fragment.screenButton,
                fragment.captureButton, fragment.photoButton, fragment.flipButton, fragment.galleryButton}) {
            assertTrue(button.isShown() && button.isEnabled());
        }

        // A photo is the next camera frame as the renderer drew it on the preview.
        fragment.photoButton.performClick();
        assertTrue(AppStart.runUntil(() -> renderer.photoUri != null));
        Uri uri = renderer.photoUri;
        // Running onFrameAvailable on the renderer's own thread hands it the next camera frame,
        // which the photo is taken from; only then does the photo button show the photo's uri.
        renderer.execute(() -> renderer.onFrameAvailable(renderer.cameraTexture));
        assertTrue(AppStart.runUntil(() -> uri.equals(fragment.photoButton.getPhotoUri())));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        VideoProductionFragment fragment = MainScreenHost.start();
        AppStart.runUntil(() -> fragment.cameraReady);

        // Pairs of a button and the screen class its tap must open; the loop pops back after each
        // tap, so openedScreen sees only the new child.
        Object[][] taps = {
                {fragment.overlaysButton, OverlaysFragment.class},
                {fragment.settingsButton, SettingsFragment.class},
                {fragment.accountButton, CaptureSettingsFragment.class},
                {fragment.filterButton, FiltersFragment.class},
                {fragment.imageSettingsButton, ImageSettingsFragment.class},
                {fragment.zoomButton, ZoomSettingsFragment.class},
                {fragment.galleryButton, LibraryFragment.class},
        };
        for (Object[] tap : taps) {
            ((View) tap[0]).performClick();
            Fragment opened = openedScreen(fragment);
            assertEquals(tap[1], opened.getClass());
            assertTrue(opened.getView().isShown());
            back(fragment);
        }

        // The account button's long press offers the purchase while the app is free, the
        // destinations once it is paid.
        fragment.accountButton.performLongClick();
        assertEquals(PurchaseFragment.class, openedScreen(fragment).getClass());
        back(fragment);
        BillingActivity activity = (BillingActivity) fragment.getAttachedActivity();
        Purchase purchase;
        try {
            purchase = new Purchase("{\"productId\":\"pro_forever\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "s");
        } catch (Exception e) {
            // The Purchase constructor declares a checked exception, wrapped here because the test
            // method declares none.
            throw new AssertionError(e);
        }
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // Checked right after the callback, without waiting, so the paid state is expected to be
        // set synchronously.
        assertFalse(activity.isFreeVersion());
        fragment.accountButton.performLongClick();
        assertEquals(CaptureDestinationFragment.class, openedScreen(fragment).getClass());
    }

    @Test
    public void captureStartsOnlyWithMoreFreeSpaceThanTheConfigNeeds() {
        VideoProductionFragment fragment = MainScreenHost.start();
        AppStart.runUntil(() -> fragment.cameraReady);
        long minFreeSpace = fragment.captureConfig.getVideo().getMinFreeSpace();
        assertTrue(minFreeSpace > 0);
        // Rounding the minimum down to whole blocks lets the free space be set to exactly the
        // minimum: a minimum of 10.5 blocks gives exactBlocks 10 and a minimum of 10 blocks.
        int exactBlocks = (int) (minFreeSpace / ShadowStatFs.BLOCK_SIZE);
        fragment.captureConfig.getVideo().setMinFreeSpace((long) exactBlocks * ShadowStatFs.BLOCK_SIZE);

        // Free space equal to the minimum is not enough: a dialog tells so and nothing records.
        ShadowStatFs.registerStats(DeviceUtils.getStorageDirectory(), exactBlocks * 2, exactBlocks, exactBlocks);
        fragment.captureButton.performClick();
        assertEquals(DialogFragment.class, openedScreen(fragment).getClass());
        assertFalse(fragment.captureRunning || VideoProductionFragment.isCaptureActive());
        back(fragment);

        // One block more than the minimum is enough for the capture to start.
        ShadowStatFs.registerStats(DeviceUtils.getStorageDirectory(), exactBlocks * 2, exactBlocks + 1, exactBlocks + 1);
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(() -> VideoProductionFragment.isCaptureActive()));
        // A capture that starts opens no dialog or other child screen; the second tap below stops
        // it.
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
        fragment.captureButton.performClick();
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));
    }

    @Test
    public void flipGoesToTheOtherOfTwoCameras() {
        // A second camera facing the other way makes two in all, where flip switches directly
        // without a selector.
        AppStart.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        VideoProductionFragment fragment = MainScreenHost.start();
        AppStart.runUntil(() -> fragment.cameraReady);

        Camera first = fragment.camera;
        fragment.flipButton.performClick();
        Camera other = fragment.camera;
        assertTrue(other != first && !other.isScreen() && other.isFrontFacing() != first.isFrontFacing());
        // The setting stores the chosen camera as its index in the screen's camera list.
        assertEquals(fragment.cameras.indexOf(other), fragment.getSettings().getCameraId());
        // The switch counts only once the capture has connected the device of the new camera.
        assertTrue(AppStart.runUntil(() -> fragment.cameraReady && other.getId().equals(frameCapture().connectedCameraDevice.getId())));
    }

    @Test
    public void withThreeCamerasFlipListsTheSourcesToChooseFrom() {
        AppStart.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        AppStart.addCamera("2", CameraCharacteristics.LENS_FACING_BACK);
        VideoProductionFragment fragment = MainScreenHost.start();
        AppStart.runUntil(() -> fragment.cameraReady);

        // Cameras, then the screen.
        fragment.flipButton.performClick();
        assertEquals(View.VISIBLE, fragment.cameraSelectorLayout.getVisibility());
        // Three cameras and then the screen source make four choices.
        assertEquals(4, fragment.cameraSelectorLayout.getChildCount());
        Camera third = fragment.cameras.get(1);
        // The selector's rows follow the camera list's order, so row 1 picks cameras.get(1).
        fragment.cameraSelectorLayout.getChildAt(1).performClick();
        AppStart.runUntil(() -> fragment.cameraSelectorLayout.getVisibility() != View.VISIBLE);
        // Once the wait ends, the selector must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, fragment.cameraSelectorLayout.getVisibility());
        assertTrue(AppStart.runUntil(() -> fragment.cameraReady && fragment.camera == third && third.getId().equals(frameCapture().connectedCameraDevice.getId())));
    }

    @Test
    public void volumeKeyMinimizeAndFacingButtonsWorkAsSetInTheSettings() {
        AppStart.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        VideoProductionFragment fragment = MainScreenHost.start();
        AppStart.runUntil(() -> fragment.cameraReady);
        SettingsFragment settings = UiSteps.openSettings(fragment);
        assertEquals(View.VISIBLE, settings.cameraFacingButton.getVisibility());
        // Turns on the volume-key capture switch and the facing-button switch on the settings
        // screen.
        settings.volumeButton.findViewById(R.id.sbi_switch_layout).performClick();
        settings.cameraFacingButton.findViewById(R.id.sbi_switch_layout).performClick();
        // A screen over the camera screen keeps the volume keys.
        assertFalse(fragment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Closing the settings screen gives the volume keys back to the camera screen.
        back(fragment);

        // The facing button goes to the camera facing the other way.
        View facing = fragment.getView().findViewById(R.id.facing_button);
        // With its switch on, the facing button is on the main screen.
        assertTrue(facing.isShown());
        Camera first = fragment.camera;
        facing.performClick();
        Camera other = fragment.camera;
        assertTrue(!other.isScreen() && other.isFrontFacing() != first.isFrontFacing());
        assertTrue(AppStart.runUntil(() -> fragment.cameraReady && other.getId().equals(frameCapture().connectedCameraDevice.getId())));

        // A volume key press starts and then stops a capture, as the capture button does.
        ShadowStatFs.registerStats(DeviceUtils.getStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Both the down and the up event must be consumed, not passed on to change the volume.
            assertTrue(fragment.getActivity().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_VOLUME_DOWN)));
        }
        assertTrue(AppStart.runUntil(VideoProductionFragment::isCaptureActive));
        // A key down of the other volume key stops the running capture.
        fragment.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive()));

        View minimize = fragment.getView().findViewById(R.id.minimize_button);
        assertTrue(minimize.isShown());
        minimize.performClick();
        // Minimize moves the task to the back, checked through Robolectric's activity shadow.
        assertTrue(Shadows.shadowOf(fragment.getActivity()).isTaskMovedToBack());
    }
}
