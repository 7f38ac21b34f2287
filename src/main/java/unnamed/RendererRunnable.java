/*
 * Runs one numbered command against a VideoWithOverlaysRenderer, reading and writing its fields
 * directly: the current task's overlays, the permanent overlays, the video textures, both shader
 * programs, the EGL surfaces and the EGL core. Release calls GLES20 directly, and those calls act
 * on the context current on the calling thread, so the runnable belongs on the renderer's drawing
 * thread. After release (5) the renderer has no EGL core, programs, textures or surfaces left.
 */
package unnamed;

import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.render.EglSurfaceBase;
import com.software.illusions.unlimited.filmit.render.WindowSurface;

import java.util.ArrayList;

/**
 * Renderer step run on its drawing thread. 0 frees the current task's overlay textures, 1
 * prepares them, 2 re-lays them out, 5 releases every GL object, 6 ends the drawing thread, 7
 * re-lays out the permanent overlays, 8 draws the last frame again.
 */
public final class RendererRunnable implements Runnable {
    public final VideoWithOverlaysRenderer renderer;
    public final int action;

    public RendererRunnable(VideoWithOverlaysRenderer renderer, int action) {
        this.renderer = renderer;
        this.action = action;
    }

    @Override
    public void run() {
        VideoWithOverlaysRenderer renderer = this.renderer;
        // Any code other than 0, 1, 2, 5, 6 and 7, such as 3 or 4, falls into the redraw branch.
        switch (action) {
            case 0:
                if (renderer.currentTask != null) {
                    for (VideoEditorDecoder.AddOverlayTask task : renderer.currentTask.getAddOverlayTasks()) {
                        // Only the overlays' graphics are unloaded; the task keeps its overlay
                        // list, so action 1 can prepare them again.
                        task.getOverlay().toGraphic().unload();
                    }
                }
                return;
            case 1:
                if (renderer.currentTask != null) {
                    for (VideoEditorDecoder.AddOverlayTask task : renderer.currentTask.getAddOverlayTasks()) {
                        // Each overlay of the current task goes through the renderer's
                        // applyOverlay; with no current task nothing happens.
                        renderer.applyOverlay(task.getOverlay(), false);
                    }
                }
                return;
            case 2:
                if (renderer.currentTask != null) {
                    for (VideoEditorDecoder.AddOverlayTask task : renderer.currentTask.getAddOverlayTasks()) {
                        Overlay overlay = task.getOverlay();
                        if (overlay == null) continue;
                        OverlayGraphic og = overlay.toGraphic();
                        // Configuration takes the project resolution and the task's orientation;
                        // the overlay rectangle is recomputed after it.
                        og.updateConfiguration(renderer.projectResolution, renderer.currentTask.isPortrait());
                        og.updateOverlayRect();
                    }
                }
                return;
            case 5:
                release(renderer);
                return;
            case 6:
                // quitSafely lets messages already queued on the looper run before it stops; the
                // field is then cleared.
                renderer.drawingThread.quitSafely();
                renderer.drawingThread = null;
                return;
            case 7:
                if (renderer.currentTask != null) {
                    // The orientation comes from the current task, so without one the permanent
                    // overlays are left as they are.
                    for (OverlayGraphic og : renderer.permanentOverlays) {
                        og.updateConfiguration(renderer.projectResolution, renderer.currentTask.isPortrait());
                        og.updateOverlayRect();
                    }
                }
                return;
            default:
                // Redraws the last frame, e.g. after an overlay moved while playback is paused.
                if (!renderer.eglSurfaces.isEmpty() && renderer.currentTask != null) {
                    // Nothing is drawn without a surface or a task; the frame is drawn at the
                    // renderer's stored current time.
                    renderer.draw(renderer.currentTime);
                }
        }
    }

    /**
     * Frees textures, programs and surfaces while the context is still current, then the context.
     */
    private static void release(VideoWithOverlaysRenderer renderer) {
        // Without an EGL core there is nothing to free, and since the core is nulled at the end, a
        // second release does nothing.
        if (renderer.eglCore == null) {
            return;
        }
        if (!renderer.eglSurfaces.isEmpty()) {
            // The last surface is made current so that the texture and program deletions below act
            // on this renderer's context.
            renderer.eglSurfaces.get(renderer.eglSurfaces.size() - 1).makeCurrent();
        }
        for (OverlayGraphic og : renderer.permanentOverlays) {
            og.unload();
        }
        if (renderer.currentTask != null) {
            ArrayList<VideoEditorDecoder.AddOverlayTask> tasks = renderer.currentTask.getAddOverlayTasks();
            for (VideoEditorDecoder.AddOverlayTask task : tasks) {
                task.getOverlay().toGraphic().unload();
            }
        }
        for (VideoTexture videoTexture : renderer.videoTextures) {
            // The frame listener is dropped before the SurfaceTexture is released, and the GL
            // texture id is deleted after it.
            videoTexture.surfaceTexture.setOnFrameAvailableListener(null);
            videoTexture.surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[] {videoTexture.textureId}, 0);
        }
        renderer.videoTextures.clear();
        if (renderer.externalProgram != null) {
            renderer.externalProgram.release();
            renderer.externalProgram = null;
        }
        if (renderer.textureProgram != null) {
            renderer.textureProgram.release();
            renderer.textureProgram = null;
        }
        // Window surfaces use their own release; other surfaces only release their EGL surface,
        // all before the core is released.
        for (EglSurfaceBase surface : renderer.eglSurfaces) {
            if (surface instanceof WindowSurface) {
                ((WindowSurface) surface).release();
            } else {
                surface.releaseEglSurface();
            }
        }
        renderer.eglSurfaces.clear();
        renderer.eglCore.release();
        renderer.eglCore = null;
    }
}
