/*
 * Runnable that performs one camera-preview step on a PreviewRenderer, chosen by mode: release
 * preview GL resources, refresh or reload overlay configuration, update the crop transform, clear
 * and swap every output surface, start overlay open-camera transitions, fire the renderer
 * listener, or finish a fade-out transition. Several cases read and reset the renderer's fields
 * directly, so the renderer carries state from one task to the next.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.fragment.CameraFragment;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.render.Texture2dProgram;
import com.software.illusions.unlimited.filmit.render.WindowSurface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class PreviewRendererTask implements Runnable {

    public final CameraFragment.PreviewRenderer renderer;
    public final int mode;

    public PreviewRendererTask(CameraFragment.PreviewRenderer previewRenderer, int mode) {
        this.mode = mode;
        this.renderer = previewRenderer;
    }

    @Override
    public void run() {
        CameraFragment.PreviewRenderer renderer = this.renderer;
        switch (mode) {
            case 0:
                if (renderer.screenTexture != null) {
                    // Detaching the frame listener first stops frame callbacks from arriving while
                    // the texture is torn down.
                    renderer.screenTexture.setOnFrameAvailableListener(null);
                }
                Texture2dProgram texture2dProgram = renderer.previewProgram;
                if (texture2dProgram != null) {
                    // audioSyncState is reset to 0 only when a program existed to release.
                    renderer.audioSyncState = 0;
                    texture2dProgram.release();
                    renderer.previewProgram = null;
                }
                SurfaceTexture surfaceTexture = renderer.screenTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    // Fields are nulled after release so a repeated mode-0 run skips them;
                    // screenSurface is released only when screenTexture was non-null and must be
                    // non-null then.
                    renderer.screenTexture = null;
                    renderer.screenSurface.release();
                    renderer.screenSurface = null;
                    return;
                }
                return;
            case 1:
                VideoProductionFragment videoProductionFragment = renderer.fragment;
                // Overlays are updated only while the fragment has an activity; otherwise the task
                // does nothing.
                if (videoProductionFragment.hasActivity()) {
                    ArrayList<OverlayGraphic> graphicItems = videoProductionFragment.getSession().getOverlays().getGraphicItems();
                    for (int i = 0, length = graphicItems.size(); i < length; i++) {
                        // Each overlay gets the current resolution and camera orientation.
                        graphicItems.get(i).updateConfiguration(renderer.getResolution(), videoProductionFragment.isCameraInPortrait());
                    }
                    return;
                }
                return;
            case 2:
                renderer.updateCropTransform();
                return;
            case 3:
                VideoProductionFragment fragment = renderer.fragment;
                ArrayList<OverlayGraphic> graphicItems = fragment.getSession().getOverlays().getGraphicItems();
                for (int i = 0, length = graphicItems.size(); i < length; i++) {
                    OverlayGraphic overlayGraphic = graphicItems.get(i);
                    // The activity check runs per overlay: once it fails the loop returns, so
                    // earlier overlays are already configured and later ones keep their old
                    // configuration.
                    if (fragment.hasActivity()) {
                        overlayGraphic.setConfiguration(renderer.getResolution(), fragment.isCameraInPortrait());
                        // Only visible overlays are loaded; hidden ones are configured but not
                        // loaded.
                        if (!overlayGraphic.isVisible()) continue;
                        overlayGraphic.load();
                        continue;
                    }
                    return;
                }
                return;
            case 4:
                Map map = renderer.surfaces;
                // With no surfaces there is nothing to clear or swap, so no GL call is made.
                if (!map.isEmpty()) {
                    try {
                        Iterator iterator = map.values().iterator();
                        while (iterator.hasNext()) {
                            WindowSurface surface = (WindowSurface) iterator.next();
                            // Each surface is made current so the clear and swap target it; only
                            // preview surfaces are cleared to opaque black, others are swapped as
                            // they are.
                            renderer.makeSurfaceCurrent(surface);
                            if (surface.isPreview()) {
                                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                                // 16384 is GL_COLOR_BUFFER_BIT, so only the color buffer is
                                // cleared.
                                GLES20.glClear(16384);
                            }
                            surface.swapBuffers();
                        }
                        GLES20.glFlush();
                        return;
                    } catch (Throwable ex) {
                        // A failure on any surface is printed and the surfaces after it are
                        // skipped, along with the flush.
                        ex.printStackTrace();
                        return;
                    }
                }
                return;
            case 5:
                ArrayList<OverlayGraphic> overlayGraphics = renderer.fragment.getSession().getOverlays().getGraphicItems();
                for (int i = 0, length = overlayGraphics.size(); i < length; i++) {
                    overlayGraphics.get(i).startOpenCameraTransition();
                }
                return;
            case 6:
                CameraFragment.PreviewRenderer.Listener listener = renderer.listener;
                // A null listener makes this case a no-op.
                if (listener != null) {
                    listener.onEvent();
                    return;
                }
                return;
            default:
                // The fragment receives the pending transition type before it is overwritten with
                // 1 << 31, which is Integer.MIN_VALUE.
                renderer.fragment.onFadeOutTransitionFinished(renderer.transitionType);
                renderer.transitionType = 1 << 31;
        }
    }
}
