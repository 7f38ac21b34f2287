package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.service.VideoCaptureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: finds the screens the user opened and clicks through them.
 */
final class Screens {
    private static final float[] LINEAR = {0f, 0f, 1f, 1f};

    private Screens() {
    }

    static VideoProductionActivity start() {
        return AppStart.launch(AppStart.launcherIntent());
    }

    /**
     * Starts the app on a device whose system binds the capture service: the service is created
     * and its binder is what bindService hands back.
     */
    static VideoProductionActivity startWithService() {
        Application app = RuntimeEnvironment.getApplication();
        VideoCaptureService service = Robolectric.buildService(VideoCaptureService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoCaptureService.class), service.onBind(new Intent(app, VideoCaptureService.class)));
        VideoProductionActivity activity = start();
        VideoProductionFragment main = main(activity);
        assertTrue("no service", waitFor(() -> FilmItApp.getInstance().isServiceConnected() && main.previewRenderer != null));
        // The host has no EGL, so the renderer's GL thread cannot make the camera's surface; a
        // plain surface stands in for it and the preview is attached again.
        main.previewRenderer.previewSurface = new Surface(new SurfaceTexture(false));
        main.recreatePreview();
        assertTrue("no camera session", waitFor(() -> FilmItApp.getService().getVideoCaptureController().videoFrameCapture != null
                && FilmItApp.getService().getVideoCaptureController().videoFrameCapture.requestBuilder != null));
        // The camera reports its first frame's settings, as a device does once the preview runs.
        VideoFrameCapture capture = FilmItApp.getService().getVideoCaptureController().videoFrameCapture;
        TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.CONTROL_MODE, CaptureResult.CONTROL_MODE_AUTO)
                .set(CaptureResult.CONTROL_AWB_MODE, CaptureResult.CONTROL_AWB_MODE_AUTO)
                .set(CaptureResult.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_MODE_ON)
                .set(CaptureResult.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                .set(CaptureResult.COLOR_CORRECTION_GAINS, new RggbChannelVector(2f, 1f, 1f, 1.5f))
                .set(CaptureResult.TONEMAP_CURVE, new TonemapCurve(LINEAR, LINEAR, LINEAR))
                .build();
        capture.captureCallback.onCaptureCompleted(capture.captureSession, capture.requestBuilder.build(), result);
        assertTrue("no image settings", waitFor(() -> main(activity).camera.getImageSettings() != null));
        return activity;
    }

    /** Closes the camera a test opened, so its late callbacks do not reach the next test. */
    static void stopCamera() {
        if (!FilmItApp.getInstance().isServiceConnected()) {
            return;
        }
        VideoFrameCapture capture = FilmItApp.getService().getVideoCaptureController().videoFrameCapture;
        FilmItApp.getService().getVideoCaptureController().stopPreview();
        waitFor(() -> capture == null || capture.captureSession == null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper, moving its clock on, until the condition holds or 10 s pass. */
    static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    static VideoProductionFragment main(VideoProductionActivity activity) {
        return (VideoProductionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /** Clicks the view with the given id on the main screen and waits for the screen it opens. */
    static <T extends Fragment> T open(VideoProductionActivity activity, int buttonId, Class<T> screen) {
        View button = main(activity).getView().findViewById(buttonId);
        assertNotNull(button);
        button.performClick();
        return await(activity, screen);
    }

    /** Waits until a screen of the class is shown with its view. */
    static <T extends Fragment> T await(VideoProductionActivity activity, Class<T> screen) {
        Fragment[] found = new Fragment[1];
        assertTrue(screen.getSimpleName() + " not shown", waitFor(() -> {
            found[0] = find(activity.getSupportFragmentManager(), screen);
            return found[0] != null && found[0].getView() != null;
        }));
        return screen.cast(found[0]);
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> screen) {
        for (Fragment f : fm.getFragments()) {
            if (screen.isInstance(f) && f.isAdded()) {
                return screen.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), screen) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Clicks the row at position in a list once its adapter is set. */
    static void clickRow(RecyclerView list, int position) {
        assertTrue("list not filled", waitFor(() -> list.getAdapter() != null));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Picks the value at position in the value list the last click opened. */
    static void pick(VideoProductionActivity activity, int position) {
        SelectValueFragment select = await(activity, SelectValueFragment.class);
        clickRow(select.recyclerView, position);
    }
}
