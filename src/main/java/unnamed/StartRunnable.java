package unnamed;

import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.render.EglCore;
import com.software.illusions.unlimited.filmit.render.program.Program2dTexture;
import com.software.illusions.unlimited.filmit.render.program.ProgramExternalTexture;

/**
 * Start of VideoWithOverlaysRenderer on its drawing thread. Mode 1 is a fresh thread and makes the
 * EGL context first; mode 0 reuses the running context (an export started from the preview) and
 * adds to it. Both then run onFinishInit, which hands over the output surfaces and the project
 * size, make a window surface per output and a new video texture, and tell the main thread:
 * onReady first, then the listener.
 */
public final class StartRunnable implements Runnable {
    public final VideoWithOverlaysRenderer renderer;
    public final Runnable onFinishInit;
    public final Runnable onReady;
    public final int mode;

    public StartRunnable(VideoWithOverlaysRenderer renderer, Runnable onFinishInit, Runnable onReady, int mode) {
        this.renderer = renderer;
        this.onFinishInit = onFinishInit;
        this.onReady = onReady;
        this.mode = mode;
    }

    @Override
    public void run() {
        final VideoWithOverlaysRenderer renderer = this.renderer;
        if (mode == 1 || renderer.eglCore == null) {
            renderer.eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        }
        if (onFinishInit != null) {
            onFinishInit.run();
        }
        renderer.createWindowSurfaces();
        renderer.setupViewport();
        if (renderer.externalProgram == null) {
            renderer.externalProgram = new ProgramExternalTexture();
        }
        if (renderer.textureProgram == null) {
            renderer.textureProgram = new Program2dTexture();
        }
        // Overlay textures hold premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        renderer.createVideoTexture();

        if (onReady != null) {
            renderer.mainHandler.post(onReady);
        }
        final VideoWithOverlaysRenderer.Listener listener = renderer.listener;
        if (listener != null) {
            renderer.mainHandler.post(listener::onRendererPrepared);
        }
    }
}
