/*
 * Composites decoded video frames and overlay graphics with OpenGL ES 2.0 onto one or more output
 * Surfaces. Frames arrive through a SurfaceTexture bound to an external OES texture.
 * onFrameAvailable latches each frame, builds the sprite's texture matrix and reports the
 * timestamp to the Listener. draw then renders the video sprite, the permanent overlays and the
 * current task's overlays to every EGL window surface. start creates a dedicated drawing thread
 * and Handler, and most public methods only post runnables to it, so GL work runs there in post
 * order, while init and the setters assign state on the caller's thread.
 */
package com.software.illusions.unlimited.filmit.player;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.render.Drawable2d;
import com.software.illusions.unlimited.filmit.render.EglCore;
import com.software.illusions.unlimited.filmit.render.EglSurfaceBase;
import com.software.illusions.unlimited.filmit.render.ScaledDrawable2d;
import com.software.illusions.unlimited.filmit.render.Sprite2d;
import com.software.illusions.unlimited.filmit.render.WindowSurface;
import com.software.illusions.unlimited.filmit.render.program.Program2dTexture;
import com.software.illusions.unlimited.filmit.render.program.ProgramExternalTexture;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.CameraEventRunnable;
import unnamed.DispatchRunnable;
import unnamed.OverlayGraphicRunnable;
import unnamed.RendererRunnable;
import unnamed.StartRunnable;
import unnamed.VideoTexture;

public class VideoWithOverlaysRenderer implements SurfaceTexture.OnFrameAvailableListener {
    public static final int EDITOR = 1;
    public static final int PREVIEW = 0;
    /**
     * Holds one EGL window surface for each entry of surfaces; draw treats more than one as
     * exporting.
     */
    public final ArrayList<EglSurfaceBase> eglSurfaces = new ArrayList<>();
    public final ArrayList<VideoTexture> videoTextures = new ArrayList<>();
    public final ScaledDrawable2d rectDrawable = new ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE);
    public final Sprite2d sprite = new Sprite2d(rectDrawable);
    public final float[] mvpMatrix = new float[16];
    public final RectF unitRect = new RectF(0, 0, 1, 1);
    public final ArrayList<OverlayGraphic> permanentOverlays = new ArrayList<>();
    public final Handler mainHandler;
    public VideoEditorDecoder.VideoEditTask currentTask;
    public ProgramExternalTexture externalProgram;
    public Program2dTexture textureProgram;
    public EglCore eglCore;
    /**
     * Stays null until start runs, so every posting method needs start to have been called first.
     */
    public Handler drawingHandler;
    public HandlerThread drawingThread;
    /**
     * Texture transform of the video SurfaceTexture; while it is null, onFrameAvailable allocates
     * a new array.
     */
    public float[] texMatrix;
    public ArrayList<Surface> surfaces = new ArrayList<>();
    public Listener listener;
    public long currentTime;
    public int drawnFrames = 0;
    public CaptureConfig.Resolution projectResolution;

    public VideoWithOverlaysRenderer() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final void setupViewport() {
        int width = projectResolution.getWidth(), height = projectResolution.getHeight();
        // With a 1920x1080 project, the viewport and the projection both span x 0 to 1920 and y 0
        // to 1080, so sprite sizes and positions are in output pixels with the origin at the
        // bottom left.
        GLES20.glViewport(0, 0, width, height);
        Matrix.orthoM(mvpMatrix, 0, 0, width, 0, height, -1, 1);
    }

    public void addPermanentOverlay(OverlayGraphic overlayGraphic) {
        drawingHandler.post(new OverlayGraphicRunnable(this, overlayGraphic, 4));
    }

    public void addSurface(Surface surface) {
        surfaces.add(surface);
    }

    public void addTaskOverlay(OverlayGraphic overlayGraphic) {
        drawingHandler.post(new OverlayGraphicRunnable(this, overlayGraphic, 2));
    }

    public final void createVideoTexture() {
        rectDrawable.setScale(1);
        int videoTextureId = TextureUtils.createOesTextureObject();
        // The SurfaceTexture feeds decoded frames into the OES texture, and registering this
        // object routes each new frame to onFrameAvailable. Each call appends another holder and
        // points the sprite at the newest texture.
        SurfaceTexture videoTexture = new SurfaceTexture(videoTextureId);
        videoTexture.setDefaultBufferSize(projectResolution.getWidth(), projectResolution.getHeight());
        sprite.setTexture(videoTextureId);
        videoTexture.setOnFrameAvailableListener(this);
        VideoTexture textureHolder = new VideoTexture();
        textureHolder.surfaceTexture = videoTexture;
        textureHolder.textureId = videoTextureId;
        videoTextures.add(textureHolder);
    }

    public final void createWindowSurfaces() {
        EglSurfaceBase surface = null;
        for (Surface s : surfaces) {
            surface = new WindowSurface(eglCore, s, true);
            eglSurfaces.add(surface);
        }
        // The last surface created is made current so that later GL calls have a target; with no
        // Surfaces, nothing is made current.
        if (surface != null)
            surface.makeCurrent();
    }

    public void calculateVideoSize(CaptureConfig.Resolution newProjectResolution, VideoEditorDecoder.VideoEditTask task) {
        drawingHandler.post(new DispatchRunnable(this, newProjectResolution, task, 14));
    }

    public void calculateVideoSizeInternal(CaptureConfig.Resolution newProjectResolution, VideoEditorDecoder.VideoEditTask task) {
        // Fits the video into the project, then scales and offsets the sprite for the crop. The
        // resolution object comes from the task's capture config and is overwritten in place.
        CaptureConfig captureConfig = task.getCaptureConfig();
        CaptureConfig.Resolution videoSize = captureConfig.getVideo().getResolution();
        RectF cropRect = task.getCropRect();
        float ratio = videoSize.getWidth() / (float) videoSize.getHeight();
        // Landscape video keeps the project width: a 1920x1080 video in a 1280x720 project gives
        // 1280 by (int)(1280 / 1.777...) = 720. Square and portrait video keep the project height
        // and derive the width instead.
        if (ratio > 1) {
            int videoWidth = newProjectResolution.getWidth();
            videoSize.setHeight((int) (videoWidth / ratio));
            videoSize.setWidth(videoWidth);
        } else {
            int videoHeight = newProjectResolution.getHeight();
            videoSize.setHeight(videoHeight);
            videoSize.setWidth((int) (videoHeight * ratio));
        }
        // Scaling by the inverse of the crop size makes the cropped region fill the fitted area; a
        // crop of 0.5 by 0.5 doubles the sprite in both directions.
        float sx = unitRect.width() / cropRect.width();
        float sy = unitRect.height() / cropRect.height();
        // The offsets move the crop centre to the frame centre, measured in crop sizes; for a crop
        // from (0,0) to (0.5,0.5), tx = (0.5 - 0.25) / 0.5 = 0.5.
        float tx = (unitRect.centerX() - cropRect.centerX()) / cropRect.width();
        float ty = (unitRect.centerY() - cropRect.centerY()) / cropRect.height();
        sprite.setScale(Math.round(videoSize.getWidth() * sx), Math.round(videoSize.getHeight() * sy));
        // In a 1280-wide project, that crop puts the sprite centre at x = 640 + 640 = 1280, so the
        // 2560-wide sprite spans 0 to 2560 and only its left half is on screen. The x offset is
        // added and the y offset is subtracted, with the projection's y axis pointing up.
        sprite.setPosition(Math.round(unitRect.centerX() * newProjectResolution.getWidth()) + Math.round(newProjectResolution.getWidth() * tx),
                Math.round(unitRect.centerY() * newProjectResolution.getHeight()) - Math.round(newProjectResolution.getHeight() * ty));
        for (VideoTexture videoTexture : videoTextures)
            videoTexture.surfaceTexture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
        texMatrix = null;
    }

    public final void applyOverlay(Overlay overlay, boolean toggledVisible) {
        // A null overlay is ignored; otherwise currentTask must be set, because its orientation is
        // passed to updateConfiguration.
        if (overlay == null)
            return;
        OverlayGraphic og = overlay.toGraphic();
        og.changeVisibility(toggledVisible);
        // When the overlay turns visible, its auto, enter and exit animations are cleared so it
        // appears without animating; when it turns hidden, its animation is reset instead.
        if (toggledVisible) {
            og.setAutoAnimation(false);
            og.setAnimation(null);
            og.setEnterAnimation(OverlayGraphic.Animation.NONE.ordinal());
            og.setExitAnimation(OverlayGraphic.Animation.NONE.ordinal());
        } else {
            og.resetAnimation();
        }
        og.setRunInCurrentThread(true);
        if (!og.isLoaded())
            og.load();
        og.updateConfiguration(projectResolution, currentTask.isPortrait());
        og.updateOverlayRect();
    }

    public void deInitTaskOverlays() {
        drawingHandler.post(new RendererRunnable(this, 0));
    }

    public void draw(long sample) {
        currentTime = sample;
        drawnFrames++;
        for (EglSurfaceBase surface : eglSurfaces) {
            surface.makeCurrent();
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The sample is in microseconds, so 1,500,000 becomes a presentation time of
            // 1,500,000,000 ns.
            long currentTimeNsec = TimeUnit.MICROSECONDS.toNanos(sample);
            surface.setPresentationTime(currentTimeNsec);
            // The video is drawn first with blending off, so it replaces the cleared background;
            // the overlays are then blended on top of it.
            sprite.draw(externalProgram, mvpMatrix, false, currentTask.isPortrait());
            GLES20.glEnable(GLES20.GL_BLEND);
            // More than one EGL surface counts as exporting. This flag chooses changeVisibility
            // over setVisible and is passed when drawing permanent overlays and hidden overlays
            // that are still transitioning.
            boolean isExporting = eglSurfaces.size() > 1;
            for (OverlayGraphic og : permanentOverlays)
                og.draw(textureProgram, mvpMatrix, true, isExporting);
            ArrayList<VideoEditorDecoder.AddOverlayTask> addOverlayTasks = currentTask.getAddOverlayTasks();
            // Keeps the previous task's value when a range is neither trim nor split
            boolean shouldShowOverlay = true;
            for (VideoEditorDecoder.AddOverlayTask task : addOverlayTasks) {
                Bookmark visibilityRange = task.getVisibilityRange();
                // A trim range shows the overlay only from its start to its end time, both
                // inclusive; a split range shows it from its start time onward.
                if (visibilityRange.isTrim()) {
                    shouldShowOverlay = sample >= task.getStartTime() && sample <= task.getEndTime();
                } else if (visibilityRange.isSplit()) {
                    shouldShowOverlay = sample >= task.getStartTime();
                }
                Overlay overlay = task.getOverlay();
                if (shouldShowOverlay) {
                    if (!overlay.isVisible()) {
                        if (isExporting) {
                            overlay.changeVisibility(true);
                        } else {
                            overlay.setVisible(true);
                        }
                    }
                    overlay.toGraphic().draw(textureProgram, mvpMatrix, true, true);
                } else {
                    if (overlay.isVisible()) {
                        if (isExporting) {
                            overlay.changeVisibility(false);
                        } else {
                            overlay.setVisible(false);
                        }
                    }
                    // A hidden overlay is drawn only while its graphic reports an active
                    // transition.
                    if (overlay.toGraphic().isTransitionActive()) {
                        overlay.toGraphic().draw(textureProgram, mvpMatrix, true, isExporting);
                    }
                }
            }
            GLES20.glDisable(GLES20.GL_BLEND);
            surface.swapBuffers();
        }
        GLES20.glFlush();
    }

    public Handler getDrawingHandler() {
        return drawingHandler;
    }

    public int getDrawnFrames() {
        return drawnFrames;
    }

    public ArrayList<OverlayGraphic> getPermanentGraphicOverlays() {
        return permanentOverlays;
    }

    public SurfaceTexture getVideoTexture(int index) {
        return videoTextures.get(index).surfaceTexture;
    }

    /**
     * Assigns on the calling thread without posting to the drawing thread.
     */
    public void init(CaptureConfig.Resolution resolution, VideoEditorDecoder.VideoEditTask task) {
        projectResolution = resolution;
        currentTask = task;
    }

    public void initTaskOverlays() {
        drawingHandler.post(new RendererRunnable(this, 1));
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        try {
            // updateTexImage latches the newest frame into the OES texture; if it fails, the error
            // is printed and the transform is still read.
            surfaceTexture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (texMatrix == null)
            texMatrix = new float[16];
        surfaceTexture.getTransformMatrix(texMatrix);
        // Rotating 180 degrees about x and then translating by (0, -1, -1) maps texture y = v to 1
        // - v before the SurfaceTexture transform applies, flipping the image vertically: v = 0
        // samples row 1 and v = 1 samples row 0.
        Matrix.rotateM(texMatrix, 0, 180, 1, 0, 0);
        Matrix.translateM(texMatrix, 0, 0, -1, -1);
        sprite.setTexMatrix(texMatrix);
        if (listener != null) {
            listener.onFrameAvailable(surfaceTexture.getTimestamp());
        }
    }

    public void onProjectResolutionChanged(CaptureConfig.Resolution projectResolution) {
        drawingHandler.post(new CameraEventRunnable(27, this, projectResolution));
    }

    public void onTaskChanged(VideoEditorDecoder.VideoEditTask task) {
        drawingHandler.post(new CameraEventRunnable(28, this, task));
    }

    public void redraw() {
        drawingHandler.post(new RendererRunnable(this, 8));
    }

    public void removePermanentOverlay(OverlayGraphic overlayGraphic) {
        drawingHandler.post(new OverlayGraphicRunnable(this, overlayGraphic, 0));
    }

    public void removeTaskOverlay(OverlayGraphic overlayGraphic) {
        drawingHandler.post(new OverlayGraphicRunnable(this, overlayGraphic, 3));
    }

    public void setCurrentTask(VideoEditorDecoder.VideoEditTask currentTask) {
        this.currentTask = currentTask;
    }

    public void setProjectResolution(CaptureConfig.Resolution projectResolution) {
        this.projectResolution = projectResolution;
    }

    public void setSurfaces(ArrayList<Surface> surfaces) {
        this.surfaces = surfaces;
    }

    /**
     * Stores the listener, then queues a StartRunnable on the drawing thread, creating that thread
     * only on the first call.
     */
    public void start(Runnable onFinishInit, Runnable onReady, Listener listener) {
        this.listener = listener;
        if (drawingThread != null) {
            drawingHandler.post(new StartRunnable(this, onFinishInit, onReady, 0));
        } else {
            drawingThread = new HandlerThread(getClass().getSimpleName() + ":Drawing");
            drawingThread.setPriority(4);
            drawingThread.start();
            // The Handler is bound to the new thread's Looper, so everything posted to it,
            // starting with this StartRunnable, runs on that thread in post order.
            drawingHandler = new Handler(drawingThread.getLooper());
            drawingHandler.post(new StartRunnable(this, onFinishInit, onReady, 1));
        }
    }

    public void stop() {
        // The two runnables are posted in this order and run one after the other on the drawing
        // thread.
        drawingHandler.post(new RendererRunnable(this, 5));
        drawingHandler.post(new RendererRunnable(this, 6));
    }

    public void updateOverlayConfiguration(OverlayGraphic overlay) {
        drawingHandler.post(new OverlayGraphicRunnable(this, overlay, 1));
    }

    public void updatePermanentOverlaysConfiguration() {
        drawingHandler.post(new RendererRunnable(this, 7));
    }

    public void updateTaskOverlaysConfiguration() {
        drawingHandler.post(new RendererRunnable(this, 2));
    }

    public interface Listener {

        void onFrameAvailable(long timestamp);

        void onOverlaysListChanged();

        void onRendererPrepared();
    }
}
