package unnamed;

import android.graphics.SurfaceTexture;

/**
 * One decoder output of VideoWithOverlaysRenderer: the SurfaceTexture a player or decoder renders
 * into, and the OES texture behind it.
 */
public final class VideoTexture {
    public SurfaceTexture surfaceTexture;
    public int textureId;
}
