package com.software.illusions.unlimited.filmit.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.provider.MediaStore;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.fragment.CameraFragment;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device under a capture: the platform binds VideoCaptureService, the preview's TextureView
 * gets its SurfaceTexture, the disk has free space, MediaStore keeps rows and files, the encoders
 * for AVC and AAC exist (tests run with {@link HostMediaCodec} as MediaCodec's shadow) and the
 * camera delivers frames on request.
 */
public final class CaptureHost {
    public static HostMediaStore mediaStore;
    public static VideoCaptureService service;

    private CaptureHost() {
    }

    public static void setUpDevices(long freeBytes) {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(VideoCaptureService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoCaptureService.class), service.onBind(null));
        mediaStore = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(DeviceUtils.getStorageDirectory(), blocks * 2, blocks, blocks);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));
        HostMediaCodec.SURFACE_ENCODERS.clear();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
    }

    /** The system ends the service after the test, so none of its threads outlives it. */
    public static void tearDown() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

    /** Starts the app with this intent on a device with 4 GB free and waits for the camera. */
    public static VideoProductionFragment launch(Intent intent) {
        setUpDevices(4_000_000_000L);
        return start(intent);
    }

    public static VideoProductionFragment start(Intent intent) {
        VideoProductionActivity activity = AppStart.launch(intent);
        VideoProductionFragment fragment = (VideoProductionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_container);
        // The TextureView is given its SurfaceTexture once drawn by the hardware renderer.
        fragment.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        AppStart.runUntil(() -> fragment.cameraReady);
        return fragment;
    }

    /** What the system's screen capture consent returns once the user allows it: a projection token. */
    public static Intent screenCaptureConsent() {
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default(), IMediaProjection.Stub.DESCRIPTOR);
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    /** The camera (or the mirrored screen) delivers frames into the preview, which draws them into the encoder's surface. */
    public static void cameraFrames(VideoProductionFragment fragment, int count) {
        CameraFragment.PreviewRenderer renderer = fragment.previewRenderer;
        SurfaceTexture source = VideoProductionFragment.isScreenCaptureMode() ? renderer.screenTexture : renderer.cameraTexture;
        for (int i = 0; i < count; i++) {
            AppStart.runUntil(HostMediaCodec::readyForFrame);
            renderer.execute(() -> {
                renderer.onFrameAvailable(source);
                HostMediaCodec.drawFrame(System.nanoTime() / 1000, false);
            });
            AppStart.runUntil(() -> !renderer.processingHandler.hasMessagesOrCallbacks());
        }
    }
}
