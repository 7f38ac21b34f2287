/*
 * Shows a live feed from a second camera as an image overlay. load creates an OES texture, wraps
 * it in a SurfaceTexture and Surface sized to the capture resolution, and starts a
 * VideoFrameCapture that draws into that surface. overlayTextureId is set to -1 while waiting; the
 * first onFrameAvailable binds the camera texture to the overlay rectangle, and every frame then
 * latches the latest image. unload stops the capture and releases the surface and texture, then
 * sets the id to 0, which lets onCameraClosed release the capture object.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;

import java.util.UUID;

public class OverlayCamera extends OverlayImage
        implements
        VideoFrameCapture.Listener, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Runtime objects built by load and freed by unload.
     */
    private transient Camera camera;
    private transient SurfaceTexture cameraTexture;
    private transient Surface cameraSurface;
    private transient VideoFrameCapture videoFrameCapture;
    private transient boolean cameraInPortrait;
    private transient CaptureConfig.Resolution resolution;
    private transient int cameraTextureId;
    private transient int textureWidth;
    private transient int textureHeight;

    public OverlayCamera(Camera camera, boolean cameraInPortrait) {
        this.camera = camera;
        this.cameraInPortrait = cameraInPortrait;

        // Defaults are applied first so the size and margin values set below are the ones kept.
        this.resetToDefaults();
        this.setId(UUID.randomUUID().toString());
        this.setType(Type.CAMERA.ordinal());
        this.setSize(0.25f);
        this.setMarginX(0.25f);
        this.setMarginY(0.26f);
        this.setVisible(true);
        this.setTitle(camera.getName());

        startOpenCameraTransition();
    }

    /**
     * Only the title, camera reference and visibility change here; a capture that is already
     * running keeps going.
     */
    public void changeCamera(Camera camera) {
        this.setTitle(camera.getName());
        camera.getName();
        this.camera = camera;
        changeVisibility(true);
    }


    public void handleCameraRotation(int rotation, boolean cameraInPortraitChanged) {
        // Inverts the rotation, so 90 becomes 270; the configuration is then rebuilt with the
        // resolution stored by load.
        int r = 360 - rotation;
        setRotation(r);

        updateConfiguration(this.resolution, cameraInPortraitChanged);
    }

    @Override
    public void load() {
        // The -1 marker lets onFrameAvailable detect the first frame and makes unload treat the
        // overlay as loaded.
        this.overlayTextureId = -1;
        Context appContext = FilmItApp.getInstance().getApplicationContext();
        videoFrameCapture = new VideoFrameCapture(appContext, this);

        // Restores the default and current image settings saved under this camera's key. If no
        // current settings were saved, it copies the defaults, or uses a fresh instance when there
        // are no defaults either.
        Pair<Camera.ImageSettings, Camera.ImageSettings> imgSettings = FilmItApp.getSettings().getImageSettings(camera.getSettingsKey());
        if (imgSettings != null) {
            camera.setDefaultImageSettings(imgSettings.first);
            camera.setImageSettings(imgSettings.second);
            if (camera.getImageSettings() == null) {
                if (imgSettings.first == null) {
                    camera.setImageSettings(new Camera.ImageSettings());
                } else {
                    camera.setImageSettings(new Camera.ImageSettings(imgSettings.first));
                }
            }
        }

        this.resolution = FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo().getResolution();
        this.cameraTextureId = TextureUtils.createOesTextureObject();
        this.cameraTexture = new SurfaceTexture(cameraTextureId);
        this.cameraTexture.setOnFrameAvailableListener(this);
        this.cameraSurface = new Surface(this.cameraTexture);

        // In portrait the sides are swapped, so a 1920x1080 resolution gives a 1080x1920 buffer.
        if (this.cameraInPortrait) {
            textureHeight = this.resolution.getWidth();
            textureWidth = this.resolution.getHeight();
        } else {
            textureWidth = this.resolution.getWidth();
            textureHeight = this.resolution.getHeight();
        }
        this.cameraTexture.setDefaultBufferSize(textureWidth, textureHeight);

        // Capture starts only after the buffer size is set, so frames arrive at the intended
        // dimensions.
        this.videoFrameCapture.start(camera, this.cameraSurface);
    }

    @Override
    public void onCameraClosed(String cameraId) {
        camera.getName();

        // Releases the capture only after unload has run; a close during loading or while frames
        // are bound keeps the capture object.
        if (overlayTextureId == 0) {
            videoFrameCapture.release();
            videoFrameCapture = null;
        }
    }

    @Override
    public void onCameraError(Exception e) {
        Context appContext = FilmItApp.getInstance().getApplicationContext();

        String message;
        if (e instanceof VideoFrameCapture.ReopenOnErrorException) {
            VideoFrameCapture.ReopenOnErrorException reopenOnErrorException = (VideoFrameCapture.ReopenOnErrorException) e;

            // A ReopenOnErrorException shows the unsupported-combination text only for
            // ERROR_MAX_CAMERAS_IN_USE and otherwise an empty message; any other exception shows
            // the secondary-camera failure text.
            message = reopenOnErrorException.getReason() == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE
                    ? ResourcesUtils.getString(R.string.cameras_combination_not_supported)
                    : "";
        } else {
            message = ResourcesUtils.getString(R.string.cannot_open_secondary_camera);
        }

        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        e.getMessage();
    }

    @Override
    public void onCameraOpened(String cameraId) {
        camera.getName();
    }

    @Override
    public void onCameraSettingsUpdated(Camera.ImageSettings imgSettings) {
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // First frame after load: binds the camera texture to the frame rectangle and wraps it
        // with the buffer size before the configuration update.
        if (this.overlayTextureId == -1) {
            this.overlayTextureId = this.cameraTextureId;
            this.overlayFrameRect.setTexture(overlayTextureId);
            overlayTextureWrapper = new TextureUtils.TextureWrapper(this.cameraTextureId, textureWidth, textureHeight);
            updateConfiguration(resolution, cameraInPortrait);
        }

        try {
            // Latches the newest camera image into the OES texture; an exception is printed and
            // swallowed, so the callback keeps running for later frames.
            surfaceTexture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        // Only hides the overlay; capture and textures stay active until unload.
        setVisible(false);
    }

    @Override
    public void unload() {
        // Runs once load has run, whether or not the first frame has bound the texture. The capture
        // is stopped before its surface and texture are released.
        if (this.overlayTextureId != 0) {
            if (videoFrameCapture != null) {
                videoFrameCapture.stop(this.cameraSurface);
            }

            if (cameraSurface != null) {
                cameraSurface.release();
            }

            if (cameraTexture != null) {
                cameraTexture.setOnFrameAvailableListener(null);
                cameraTexture.release();
            }

            if (cameraTextureId != 0) {
                TextureUtils.deleteTexture(cameraTextureId);
                cameraTextureId = 0;
            }

            // After this, repeated unload calls do nothing, and a later onCameraClosed releases
            // the capture.
            this.overlayTextureId = 0;
        }
    }

    @Override
    public void onCameraMeteringChanged(VideoFrameCapture.MeteringType meteringType, String cameraId, boolean success) {
    }

    @Override
    public void onCameraReopen(Camera camera) {
    }
}
