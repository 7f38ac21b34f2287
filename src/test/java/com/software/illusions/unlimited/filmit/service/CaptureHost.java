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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * The device under a capture: the platform binds VideoCaptureService, the preview's TextureView
 * gets its SurfaceTexture, the disk has free space, MediaStore keeps rows and files, the encoders
 * for AVC and AAC exist (tests run with {@link HostMediaCodec} as MediaCodec's shadow) and the
 * camera delivers frames on request.
 */
public final class CaptureHost {
    public static HostMediaStore mediaStore;
    public static VideoCaptureService service;
    /** Every byte the microphone gives: 0 is silence, a test sets another for a sound to measure. */
    public static volatile byte micSample;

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
        HostMediaCodec.SURFACE_ENCODERS.clear();
        addEncoders();
    }

    /**
     * The device's H.264 and AAC encoders (each output buffer is what {@link HostMediaCodec} made of
     * its input) and a microphone that gives silence at its real rate (Robolectric's returns at
     * once, which floods the encoder and runs the audio timestamps ahead of the video).
     */
    public static void addEncoders() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            int pace(int bytes) {
                try {
                    Thread.sleep(bytes * 1000L / (record.getSampleRate() * record.getChannelCount() * 2L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return bytes;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, micSample);
                return pace(size);
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer.put(i, micSample);
                }
                return pace(size);
            }
        });
        for (String type : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            ShadowMediaCodec.addEncoder(type, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                    (in, out) -> out.put(in)));
        }
    }

    /** Robolectric keeps added codecs and the microphone source across tests: removes them. */
    public static void removeEncoders() {
        ShadowMediaCodec.clearCodecs();
        ShadowAudioRecord.clearSource();
        micSample = 0;
    }

    /** The system ends the service after the test, so none of its threads outlives it. */
    public static void tearDown() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
        removeEncoders();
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
            // Waits for the draw itself: the handler is empty as soon as it starts, and a frame
            // drawn before it has taken its input buffer would find none and be lost.
            CountDownLatch drawn = new CountDownLatch(1);
            renderer.execute(() -> {
                renderer.onFrameAvailable(source);
                HostMediaCodec.drawFrame(System.nanoTime() / 1000, false);
                drawn.countDown();
            });
            AppStart.runUntil(() -> drawn.getCount() == 0);
        }
    }
}
