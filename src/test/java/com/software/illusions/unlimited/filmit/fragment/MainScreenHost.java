package com.software.illusions.unlimited.filmit.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.service.VideoCaptureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * What the device does for the main screen that Robolectric does not: the system creates the
 * capture service when the app binds it, and the render thread gives the preview TextureView its
 * SurfaceTexture once the view is drawn (Robolectric draws without hardware acceleration, where a
 * TextureView never gets one).
 */
public final class MainScreenHost {

    public static VideoCaptureService service;

    private MainScreenHost() {
    }

    /** The system ends the service after the test, so none of its threads reaches the next test. */
    public static void tearDown() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

    /** Starts the app from the launcher with the service bound and the preview surface given. */
    public static VideoProductionFragment start() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(VideoCaptureService.class).create().get();
        Intent intent = new Intent(app, VideoCaptureService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VideoCaptureService.class), service.onBind(intent));
        VideoProductionActivity activity = AppStart.launch(AppStart.launcherIntent());
        VideoProductionFragment fragment = (VideoProductionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_container);
        giveSurface(fragment.cameraPreview);
        return fragment;
    }

    /** As the render thread does on the TextureView's first hardware draw. */
    public static void giveSurface(TextureView view) {
        if (view.isAvailable()) {
            return;
        }
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }
}
