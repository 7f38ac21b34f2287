package com.software.illusions.unlimited.filmit.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.destination.Gallery;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.render.Drawable2d;
import com.software.illusions.unlimited.filmit.render.EglCore;
import com.software.illusions.unlimited.filmit.render.ScaledDrawable2d;
import com.software.illusions.unlimited.filmit.render.Sprite2d;
import com.software.illusions.unlimited.filmit.render.Texture2dProgram;
import com.software.illusions.unlimited.filmit.render.WindowSurface;
import com.software.illusions.unlimited.filmit.render.program.Program2dTexture;
import com.software.illusions.unlimited.filmit.render.program.ProgramColorCorrection;
import com.software.illusions.unlimited.filmit.render.program.ProgramEdgeDetection;
import com.software.illusions.unlimited.filmit.render.program.ProgramEnhancedPhoto;
import com.software.illusions.unlimited.filmit.render.program.ProgramExternalTexture;
import com.software.illusions.unlimited.filmit.render.program.ProgramLutFilter;
import com.software.illusions.unlimited.filmit.utils.TimestampUtils;
import com.software.illusions.unlimited.filmit.widget.CameraTextureView;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.CameraLog;
import unnamed.OverlayGraphicTask;
import unnamed.OverlayUpdateTask;
import unnamed.PreviewRendererTask;

/**
 * Base of the camera screen: it knows the device cameras and the one in use, and owns the
 * renderer that draws the camera picture, with the overlays, to the preview and the encoder.
 */
public abstract class CameraFragment extends PermissionsFragment {

    /**
     * What child screens need from the screen that owns the camera.
     */
    public interface Listener {
        Camera getCamera();

        ArrayList<VideoFrameCapture.Listener> getCameraListeners();

        List<Camera> getCameras();

        PreviewRenderer getPreviewRenderer();

        @Nullable
        Handler getDrawingHandler();
    }

    /**
     * Told when the surface that receives the screen capture exists.
     */
    public interface ScreenCaptureListener {
        void onSurfaceReady(Surface surface);
    }

    public Camera camera;
    public final List<Camera> cameras = new ArrayList<>();
    public final ArrayList<VideoFrameCapture.Listener> cameraListeners = new ArrayList<>();
    public PreviewRenderer previewRenderer;
    public CameraTextureView cameraPreview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCameras();
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Lists the device cameras and adds the screen as the last source. The stored index picks the
     * camera in use, the first one otherwise.
     */
    public void loadCameras() {
        cameras.clear();
        Context context = getContext();
        if (context != null) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    cameras.add(new Camera(id, characteristics));
                }
            } catch (Exception e) {
                CameraLog.logException(e);
            }
        }
        // Without a camera the list stays empty; the screen is offered next to real cameras.
        if (!cameras.isEmpty()) {
            cameras.add(new Camera(Camera.ID_SCREEN_CAPTURE, null));
        }
        boolean hasFrontCamera = false;
        for (Camera c : cameras) {
            applyDefaultResolution(c);
            hasFrontCamera |= c.isFrontFacing();
        }
        getSession().setHasFrontCamera(hasFrontCamera);
        if (cameras.isEmpty()) {
            camera = null;
            return;
        }
        int index = getSettings().getCameraId();
        if (index >= 0 && index < cameras.size() && !cameras.get(index).isScreen()) {
            camera = cameras.get(index);
        } else {
            camera = cameras.get(0).isScreen() ? null : cameras.get(0);
        }
    }

    /**
     * A camera starts with the gallery's default size among the ones it supports.
     */
    public void applyDefaultResolution(Camera c) {
        if (c.isScreen() || c.getResolution() != null) {
            return;
        }
        boolean singleCamera = getSession().isSingleCamera();
        ArrayList<CaptureConfig.Resolution> resolutions = c.getSupportedResolutions(singleCamera);
        if (resolutions == null || resolutions.isEmpty()) {
            return;
        }
        CaptureConfig.Resolution resolution = new Gallery(resolutions, c.getSupportedFpsRanges(singleCamera))
                .getDefaultResolution();
        c.setResolution(resolution != null ? resolution : resolutions.get(0));
    }

    /**
     * True when the camera lists a size of these dimensions, in either order.
     */
    public static boolean isResolutionSupported(Camera c, CaptureConfig.Resolution res, boolean singleCamera) {
        ArrayList<CaptureConfig.Resolution> resolutions = c.getSupportedResolutions(singleCamera);
        if (resolutions == null || res == null) {
            return false;
        }
        for (CaptureConfig.Resolution r : resolutions) {
            if (r.getWidth() == Math.max(res.getWidth(), res.getHeight())
                    && r.getHeight() == Math.min(res.getWidth(), res.getHeight())) {
                return true;
            }
        }
        return false;
    }

    public boolean isCameraInPortrait() {
        return (camera == null || !camera.isScreen()) && isPortraitOrientation();
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE for the video being made.
     */
    public int getCameraOrientation() {
        return isCameraInPortrait() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The frame size. With a stored capture config it is the config's size turned to the camera
     * orientation; before any config exists it is the camera's own (landscape) size.
     */
    public CaptureConfig.Resolution getResolution() {
        CaptureConfig config = getSettings().getUiStreaming().getCaptureConfig();
        if (config != null && config.getVideo().getResolution() != null) {
            return config.getVideo().getResolution(getCameraOrientation());
        }
        return camera == null ? null : camera.getResolution();
    }

    /**
     * Zoom passed to the metering maths: the camera zoom, at least 1 and at most the digital
     * maximum.
     */
    public float getZoomFactor(float zoom) {
        float factor = Math.max(1f, zoom);
        if (camera != null && camera.getMaxZoom() > 1f) {
            factor = Math.min(factor, camera.getMaxZoom());
        }
        return factor;
    }

    /**
     * Angle from the display to the camera sensor, in degrees.
     */
    public int getCameraTextureRotation(Camera camera) {
        int sensor = camera == null ? 0 : camera.nativeCameraOrientation;
        return (sensor - getDisplayRotation() + 360) % 360;
    }

    /**
     * Picks the program the camera picture is drawn with: the LUT when one is loaded, colour
     * correction when the camera settings need it, the plain external texture otherwise.
     */
    public void setColorTransform(boolean needed) {
        PreviewRenderer renderer = previewRenderer;
        if (renderer == null) {
            return;
        }
        if (renderer.lutProgram != null) {
            renderer.activeProgram = renderer.lutProgram;
        } else if (needed && renderer.colorCorrectionProgram != null) {
            renderer.activeProgram = renderer.colorCorrectionProgram;
        } else {
            renderer.activeProgram = renderer.externalProgram;
        }
    }

    /**
     * Draws the camera (or the screen capture) with the overlays to every registered surface on
     * its own GL thread. Surfaces are kept by tag: the main preview, the previews of child screens
     * and the encoder input.
     */
    public static class PreviewRenderer implements SurfaceTexture.OnFrameAvailableListener {

        /**
         * Told once on the main thread after the GL side has made the camera surface.
         */
        public abstract class Listener {
            public abstract void onEvent();
        }

        public static final String ENCODER_SURFACE = "encoder";

        public final VideoProductionFragment fragment;
        public final HandlerThread processingThread;
        public final Handler processingHandler;
        public final Map<String, WindowSurface> surfaces = new LinkedHashMap<>();
        public final float[] mvpMatrix = new float[16];
        /**
         * Overlays drawn besides the session's, GL thread only.
         */
        public final ArrayList<OverlayGraphic> extraOverlays = new ArrayList<>();
        public final float[] texMatrix = new float[16];
        public final ScaledDrawable2d screenDrawable = new ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE);
        public final Sprite2d screenSprite = new Sprite2d(screenDrawable);
        public final ScaledDrawable2d cameraDrawable = new ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE);
        public final Sprite2d cameraSprite = new Sprite2d(cameraDrawable);

        public EglCore eglCore;
        public volatile Texture2dProgram activeProgram;
        public ProgramExternalTexture externalProgram;
        public ProgramExternalTexture externalOverlayProgram;
        public ProgramExternalTexture previewProgram;
        public Program2dTexture textureProgram;
        public ProgramColorCorrection colorCorrectionProgram;
        /** Draws the photo frame when the "enhance photo" setting is on, and the enhanced photo filter; made at first use. */
        public ProgramEnhancedPhoto enhancedPhotoProgram;
        /** Draws the edge detection filter; made at first use. */
        private ProgramEdgeDetection edgeDetectionProgram;
        public ProgramLutFilter lutProgram;
        /**
         * Camera picture: its SurfaceTexture, the Surface the camera writes to, and the GL texture.
         */
        public SurfaceTexture cameraTexture;
        public Surface previewSurface;
        public int frameCounter;
        /**
         * Screen capture input: its SurfaceTexture, Surface and GL texture.
         */
        public SurfaceTexture screenTexture;
        public Surface screenSurface;
        public int audioSyncState;
        public volatile boolean flipTexture;
        public volatile boolean recording;
        public volatile boolean photoPending;
        public volatile Listener listener;
        public int transitionType = Integer.MIN_VALUE;
        public volatile CaptureConfig.Resolution resolution;
        public Uri photoUri;

        public PreviewRenderer(VideoProductionFragment fragment) {
            this.fragment = fragment;
            processingThread = new HandlerThread("PreviewRenderer");
            processingThread.start();
            processingHandler = new Handler(processingThread.getLooper());
        }

        public Handler getProcessingHandler() {
            return processingHandler;
        }

        public void execute(Runnable runnable) {
            processingHandler.post(runnable);
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * Starts GL on the main preview's SurfaceTexture. The camera surface follows on the GL
         * thread.
         */
        public void start(SurfaceTexture previewTexture) {
            execute(new FragmentTask(6, this, previewTexture));
        }

        public Surface getPreviewSurface() {
            return previewSurface;
        }

        public CaptureConfig.Resolution getResolution() {
            CaptureConfig.Resolution res = resolution;
            return res != null ? res : fragment.getResolution();
        }

        public void addSurface(String tag, Surface surface, boolean preview) {
            execute(new PreviewTaskRunnable(this, surface, preview, tag));
        }

        public void removeSurface(String tag) {
            execute(() -> {
                WindowSurface surface = surfaces.remove(tag);
                if (surface != null) {
                    surface.release();
                }
                boolean anyRecording = false;
                for (WindowSurface s : surfaces.values()) {
                    anyRecording |= !s.isPreview();
                }
                recording = anyRecording;
            });
        }

        public void makeSurfaceCurrent(WindowSurface surface) {
            surface.makeCurrent();
        }

        /**
         * Asks the display to run at the capture frame rate (API 30 and above).
         */
        public void setSurfaceFrameRate(Surface surface) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    surface.setFrameRate(FilmItApp.getSettings().getFps(), Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sizes the camera buffer, the sprite and the projection for a frame of this size. GL
         * thread.
         */
        public void setCaptureResolution(CaptureConfig.Resolution res) {
            if (res == null) {
                return;
            }
            resolution = res;
            int width = res.getWidth();
            int height = res.getHeight();
            if (cameraTexture != null) {
                // The camera delivers sensor-oriented (landscape) buffers.
                cameraTexture.setDefaultBufferSize(Math.max(width, height), Math.min(width, height));
            }
            // The texture matrix shows the picture upright for the device's natural orientation;
            // other display rotations turn the sprite back.
            int rotation = fragment.isCameraInPortrait() ? 0 : fragment.getDisplayRotation();
            if (rotation % 180 != 0) {
                screenSprite.setScale(height, width);
            } else {
                screenSprite.setScale(width, height);
            }
            screenSprite.setRotation(rotation);
            screenSprite.setPosition(width / 2f, height / 2f);
            Matrix.orthoM(mvpMatrix, 0, 0, width, 0, height, -1, 1);
        }

        public void handleCameraRotation() {
            execute(() -> {
                flipTexture = fragment.isCameraInPortrait();
                setCaptureResolution(fragment.getResolution());
            });
            execute(new PreviewRendererTask(this, 1));
        }

        /**
         * Main thread: the main preview's buffer follows the frame size, then the GL side.
         */
        public void updateCameraPreviewBufferSize() {
            CaptureConfig.Resolution res = fragment.getResolution();
            if (res == null) {
                return;
            }
            if (fragment.cameraPreview != null) {
                fragment.cameraPreview.setPreviewSize(res);
                SurfaceTexture texture = fragment.cameraPreview.getSurfaceTexture();
                if (texture != null) {
                    texture.setDefaultBufferSize(res.getWidth(), res.getHeight());
                }
            }
            execute(() -> {
                flipTexture = fragment.isCameraInPortrait();
                setCaptureResolution(res);
            });
            execute(new PreviewRendererTask(this, 1));
            execute(new PreviewRendererTask(this, 2));
        }

        /**
         * Overlay positions follow the frame; nothing else depends on a crop here.
         */
        public void updateCropTransform() {
            if (resolution != null) {
                Matrix.orthoM(mvpMatrix, 0, 0, resolution.getWidth(), 0, resolution.getHeight(), -1, 1);
            }
        }

        public void addOverlay(Overlay overlay) {
            execute(new OverlayUpdateTask(this, overlay, 1));
        }

        public void addOverlays() {
            execute(new PreviewRendererTask(this, 3));
        }

        public void removeOverlay(Overlay overlay) {
            if (overlay instanceof OverlayGraphic) {
                execute(() -> extraOverlays.remove(overlay));
                execute(new OverlayGraphicTask((OverlayGraphic) overlay, 0));
            }
        }

        /**
         * 0 goes back to the camera's colour handling; 1 edge detection, 2 enhanced photo, 3
         * colour correction.
         */
        public void onFilterChanged(int filter) {
            execute(() -> {
                if (externalProgram == null) {
                    return;
                }
                switch (filter) {
                    case 1:
                        if (edgeDetectionProgram == null) {
                            edgeDetectionProgram = new ProgramEdgeDetection();
                        }
                        activeProgram = edgeDetectionProgram;
                        break;
                    case 2:
                        if (enhancedPhotoProgram == null) {
                            enhancedPhotoProgram = new ProgramEnhancedPhoto();
                        }
                        activeProgram = enhancedPhotoProgram;
                        break;
                    case 3:
                        activeProgram = colorCorrectionProgram;
                        break;
                    default:
                        fragment.setColorTransform(fragment.camera != null && fragment.camera.isColorTransformationNeeded());
                        break;
                }
            });
        }

        public void onLutChanged(String lutUri) {
            execute(new FragmentTask(5, this, lutUri));
        }

        public void onLutIntensityChanged(float intensity) {
            ProgramLutFilter program = lutProgram;
            if (program != null) {
                program.setIntensity(intensity);
            }
        }

        /**
         * The next frame drawn to the main preview is also written to uri as a JPEG.
         */
        public void takePhotoOpenGl(Uri uri) {
            execute(() -> photoUri = uri);
        }

        public void startScreenCapture(ScreenCaptureListener screenCaptureListener) {
            execute(new FragmentTask(7, this, screenCaptureListener));
        }

        public void stopScreenCapture() {
            execute(new PreviewRendererTask(this, 0));
        }

        /**
         * Frees everything GL on the GL thread and ends it.
         */
        public void release() {
            execute(() -> {
                if (cameraTexture != null) {
                    cameraTexture.setOnFrameAvailableListener(null);
                }
                if (screenTexture != null) {
                    new PreviewRendererTask(this, 0).run();
                }
                for (WindowSurface surface : surfaces.values()) {
                    surface.release();
                }
                surfaces.clear();
                if (previewSurface != null) {
                    previewSurface.release();
                    previewSurface = null;
                }
                if (cameraTexture != null) {
                    cameraTexture.release();
                    cameraTexture = null;
                }
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                processingThread.quitSafely();
            });
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (eglCore == null || surfaces.isEmpty()) {
                return;
            }
            // The image can be read only with a current context; a surface whose window is gone is dropped.
            Iterator<WindowSurface> current = surfaces.values().iterator();
            while (true) {
                if (!current.hasNext()) {
                    return;
                }
                WindowSurface surface = current.next();
                try {
                    makeSurfaceCurrent(surface);
                    break;
                } catch (Exception e) {
                    CameraLog.logException(e);
                    surface.release();
                    current.remove();
                }
            }
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            surfaceTexture.getTransformMatrix(texMatrix);
            boolean screen = surfaceTexture == screenTexture;
            if (screen) {
                cameraSprite.setTexMatrix(texMatrix);
            } else {
                screenSprite.setTexMatrix(texMatrix);
                // In screen capture mode the camera picture is not shown.
                if (screenTexture != null && VideoProductionFragment.isScreenCaptureMode()) {
                    return;
                }
            }
            drawFrame(surfaceTexture.getTimestamp(), screen);
        }

        public final void drawFrame(long timestampNs, boolean screen) {
            CaptureConfig.Resolution res = resolution;
            if (res == null) {
                return;
            }
            int width = res.getWidth();
            int height = res.getHeight();
            boolean frontFacing = fragment.camera != null && fragment.camera.isFrontFacing();
            Iterator<WindowSurface> iterator = surfaces.values().iterator();
            while (iterator.hasNext()) {
                WindowSurface surface = iterator.next();
                try {
                    makeSurfaceCurrent(surface);
                } catch (Exception e) {
                    // A surface whose window is gone is dropped.
                    CameraLog.logException(e);
                    surface.release();
                    iterator.remove();
                    continue;
                }
                try {
                    GLES20.glViewport(0, 0, width, height);
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    if (screen) {
                        cameraSprite.draw(previewProgram, mvpMatrix, false, false);
                    } else {
                        Texture2dProgram program = activeProgram != null ? activeProgram : externalProgram;
                        if (photoUri != null && surface.isPreview() && FilmItApp.getSettings().getUiSettings().isEnhancePhoto()) {
                            if (enhancedPhotoProgram == null) {
                                enhancedPhotoProgram = new ProgramEnhancedPhoto();
                            }
                            program = enhancedPhotoProgram;
                        }
                        screenSprite.draw(program, mvpMatrix, frontFacing && (surface.isPreview() || photoPending), flipTexture);
                    }
                    drawOverlays(surface.isPreview());
                    if (photoUri != null && surface.isPreview()) {
                        savePhoto(photoUri, width, height);
                        photoUri = null;
                    }
                } catch (Exception e) {
                    CameraLog.logException(e);
                }
                if (!surface.isPreview()) {
                    surface.setPresentationTime(timestampNs);
                    // The first frame into the encoder starts the video, as the first read starts
                    // the audio; the muxer waits for both.
                    if (FilmItApp.Session.videoStartTime == 0) {
                        FilmItApp.Session.videoStartTime = TimestampUtils.getTimestampUs();
                    }
                }
                surface.swapBuffers();
            }
            GLES20.glFlush();
        }

        public final void drawOverlays(boolean preview) {
            GLES20.glEnable(GLES20.GL_BLEND);
            try {
                // The list belongs to the main thread; a change while drawing skips this frame's
                // remaining overlays.
                ArrayList<OverlayGraphic> graphics = fragment.getSession().getOverlays().getGraphicItems();
                for (int i = 0, size = graphics.size(); i < size; i++) {
                    drawOverlay(graphics.get(i), preview);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Overlays shown only here, such as a replay; they leave once deleted.
            Iterator<OverlayGraphic> extras = extraOverlays.iterator();
            while (extras.hasNext()) {
                OverlayGraphic extra = extras.next();
                if (extra.isDeleted()) {
                    extra.unload();
                    extras.remove();
                } else {
                    drawOverlay(extra, preview);
                }
            }
            drawOverlay(fragment.overlayDrawing, preview);
            OverlayGraphic blur = fragment.overlayFullscreenBlur;
            drawOverlay(blur, preview);
            GLES20.glDisable(GLES20.GL_BLEND);
            // Once the blur has faded out, the screen is told so it can drop it.
            if (blur != null && !blur.isVisible() && !blur.isTransitionActive()
                    && transitionType == Integer.MIN_VALUE) {
                transitionType = 0;
                fragment.mainThreadHandler.post(new PreviewRendererTask(this, 7));
            }
        }

        public final void drawOverlay(OverlayGraphic graphic, boolean preview) {
            if (graphic == null) {
                return;
            }
            // Video overlays always show their moving picture, which is an external texture.
            boolean video = graphic instanceof OverlayVideo;
            boolean force = video || !preview;
            Texture2dProgram program = video && ((OverlayVideo) graphic).isDrawingVideoTexture(force)
                    ? externalOverlayProgram : textureProgram;
            graphic.draw(program, mvpMatrix, preview, force);
        }

        /**
         * Reads the frame just drawn and writes it to uri. The result goes to the main thread.
         */
        public final void savePhoto(Uri uri, int width, int height) {
            boolean success = false;
            try {
                ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                buffer.rewind();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // GL rows start at the bottom.
                android.graphics.Matrix flip = new android.graphics.Matrix();
                flip.preScale(1f, -1f);
                Bitmap photo = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
                bitmap.recycle();
                ContentResolver resolver = FilmItApp.getInstance().getContentResolver();
                try (OutputStream stream = resolver.openOutputStream(uri)) {
                    if (stream != null) {
                        success = photo.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                    }
                }
                photo.recycle();
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            final boolean saved = success;
            fragment.mainThreadHandler.post(() -> fragment.onPhotoSaved(uri, saved));
        }
    }
}
