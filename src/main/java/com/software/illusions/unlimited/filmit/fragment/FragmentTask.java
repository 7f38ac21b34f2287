/*
 * Runs one of fourteen fragment and preview-renderer jobs, chosen by an integer code, on a target
 * with one extra argument. Many branches do loading or GL work and then post a follow-up to a
 * fragment's mainThreadHandler, chaining steps across threads. Code 2 loads and saves a LUT
 * bitmap, then posts code 3 of this class with the saved URI string. Code 0 posts FragmentRunnable
 * code 0, and codes 6 and 7 build preview renderer state before posting to the main thread. Both
 * target and value are cast per code, so each must have the class its branch expects.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.Surface;
import android.widget.ScrollView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayDrawing;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.render.EglCore;
import com.software.illusions.unlimited.filmit.render.Sprite2d;
import com.software.illusions.unlimited.filmit.render.WindowSurface;
import com.software.illusions.unlimited.filmit.render.program.Program2dTexture;
import com.software.illusions.unlimited.filmit.render.program.ProgramColorCorrection;
import com.software.illusions.unlimited.filmit.render.program.ProgramExternalTexture;
import com.software.illusions.unlimited.filmit.render.program.ProgramLutFilter;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import unnamed.CameraLog;
import unnamed.CameraSwitchCallback;
import unnamed.AsyncLoadTask;
import unnamed.IntentStartTask;
import unnamed.PreviewRendererTask;
import unnamed.ReplayTask;
import unnamed.ScrollRunnable;

// Runs the action selected by type on target, using value as its argument
public final class FragmentTask implements Runnable {

    /**
     * Branch selector: codes 0 to 12 are explicit, and any other value runs the default
     * drawing-overlay branch, whose target is a VideoProductionOverlaysListener.
     */
    public final int type;
    public final Object target;
    /**
     * Branch argument, such as a Uri, Bitmap, SurfaceTexture, LUT path or resolution. Code 5
     * treats null as no LUT and code 6 logs and stops on null, while other branches use it
     * directly.
     */
    public final Object value;

    // region Constructor
    public FragmentTask(int type, Object target, Object value) {
        this.type = type;
        this.target = target;
        this.value = value;
    }
    // endregion

    @Override
    public final void run() {
        switch(type) {
            case 0: {
                final AddAudioOverlayFragment outer = ((AddAudioOverlayFragment) this.target);
                final Context context = outer.getContext();
                final OverlayAudio overlay = (OverlayAudio) outer.overlay;
                // Reads the sample rate from the chosen audio URI into the overlay, then posts
                // FragmentRunnable code 0 to restore the UI and notify the listener on the main
                // thread.
                AddAudioOverlayFragment.setSampleRate(context, (Uri) this.value, overlay);
                outer.mainThreadHandler.post(new FragmentRunnable(this.target, 0));
                break;
            }
            case 1: {
                final AddLeaderboardOverlayFragment outer = (AddLeaderboardOverlayFragment) this.target;
                // Puts the rendered bitmap into the overlay's graphic, then lets
                // LeaderboardOverlayTask code 3 continue on the main thread.
                outer.overlay.toGraphic().update((Bitmap) this.value, true);
                outer.mainThreadHandler.post(new LeaderboardOverlayTask(outer, 3));
                break;
            }
            case 2: {
                final AddLutFragment outer = (AddLutFragment) this.target;
                // Loads the picked LUT image and saves it through AddOverlayFragment.saveBitmap
                // with a fresh OverlayImage. The saved file's URI string is then passed to code 3
                // on the main thread.
                final Bitmap resource = TextureUtils.loadBitmap((Uri) this.value);
                final Uri imageFileUri = AddOverlayFragment.saveBitmap(resource, new OverlayImage());
                final String imageUriPath = imageFileUri.toString();
                outer.mainThreadHandler.post(new FragmentTask(3, this.target, imageUriPath));
                break;
            }
            case 3: {
                final AddLutFragment outer = (AddLutFragment) this.target;
                ViewUtils.visible(false, outer.progressBar);
                ViewUtils.visible(true, outer.addContentItem);

                // After the add-content item is restored, applies the saved LUT path, then clears
                // loading and refreshes the selection and LUT preview.
                outer.applyLut((String) value);
                outer.loading = false;
                outer.handlePickContentSelection();
                outer.loadLutPreview();
                break;
            }
            case 4: {
                final AddTextOverlayFragment outer = ((AddTextOverlayFragment) this.target);
                // Same as code 1 but for a text overlay, continuing in TextOverlayTask code 3.
                outer.overlay.toGraphic().update((Bitmap) this.value, true);
                outer.mainThreadHandler.post(new TextOverlayTask(outer, 3));
                break;
            }
            case 5: {
                final CameraFragment.PreviewRenderer outer = (CameraFragment.PreviewRenderer) this.target;

                // Any previous LUT program is released and cleared first, so a replaced or removed
                // LUT does not keep its program.
                if(outer.lutProgram != null) {
                    outer.lutProgram.release();
                    outer.lutProgram = null;
                }

                final CameraFragment fragment = outer.fragment;
                final String selectedLut = (String) this.value;

                // A LUT path builds a new LUT program and makes it the active one. Null falls back
                // to the camera's own colour-transform setting.
                if(selectedLut != null) {
                    outer.lutProgram = new ProgramLutFilter(selectedLut);
                    fragment.previewRenderer.activeProgram = outer.lutProgram;
                } else {
                    fragment.setColorTransform(fragment.camera.isColorTransformationNeeded());
                }
                break;
            }
            case 6: {
                final CameraFragment.PreviewRenderer outer = (CameraFragment.PreviewRenderer) this.target;
                // Prepares the drawing thread handler, then stops with a crash log if the fragment
                // has no preview or no surface texture was passed.
                FilmItApp.initDrawingThreadHandler();

                if(outer.fragment.cameraPreview == null) {
                    FirebaseCrashlytics.getInstance().log("cameraPreview == null");
                    break;
                }

                final SurfaceTexture surfaceTexture = (SurfaceTexture) this.value;
                if(surfaceTexture == null) {
                    FirebaseCrashlytics.getInstance().log("Preview render null surfaceTexture");
                    CameraLog.log("Preview render null surfaceTexture", FirebaseCrashlytics.getInstance());
                    break;
                }

                FirebaseCrashlytics.getInstance().log("OPENGL init");
                // The EGL core is created and the window surface made current before any program
                // or texture object is built, because GL calls need a current context.
                outer.eglCore = new EglCore(null, 3);

                final CaptureConfig.Resolution resolution = outer.getResolution();
                final Surface surface = new Surface(surfaceTexture);
                outer.setSurfaceFrameRate(surface);

                final WindowSurface windowSurface = new WindowSurface(outer.eglCore, surface, true);
                windowSurface.setPreview(true);
                windowSurface.setOverlayPreview(false);

                outer.makeSurfaceCurrent(windowSurface);

                // Window surfaces are stored keyed by the surface texture's toString, so one
                // SurfaceTexture maps to one entry.
                outer.surfaces.put(surfaceTexture.toString(), windowSurface);

                final ProgramExternalTexture externalTexture = new ProgramExternalTexture();
                outer.externalProgram = externalTexture;
                outer.activeProgram = externalTexture;

                // The external texture id created here is kept in frameCounter and backs both
                // cameraTexture and the screen sprite.
                outer.frameCounter = externalTexture.createTextureObject();
                FirebaseCrashlytics.getInstance().log("videoFrameTextureId " + outer.frameCounter);

                outer.cameraTexture = new SurfaceTexture(outer.frameCounter);

                final int frameCounterTextureId = outer.frameCounter;
                outer.screenSprite.setTexture(frameCounterTextureId);

                // Overlays are added now only if the session has finished loading them.
                if(!FilmItApp.getSession().getOverlays().isLoading()) {
                    outer.addOverlays();
                }

                outer.setCaptureResolution(resolution);

                FirebaseCrashlytics.getInstance().log("previewSurface before create");
                outer.previewSurface = new Surface(outer.cameraTexture);
                FirebaseCrashlytics.getInstance().log("previewSurface created");

                // Premultiplied-alpha blending adds the source colour as is and scales the
                // destination by one minus source alpha. For example, a source alpha of 0.25 keeps
                // 75% of what lies beneath.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                // Flat 2D sprites need no depth testing or face culling.
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                GLES20.glDisable(GLES20.GL_CULL_FACE);

                outer.textureProgram = new Program2dTexture();
                outer.externalOverlayProgram = new ProgramExternalTexture();

                outer.colorCorrectionProgram = new ProgramColorCorrection();

                // The frame listener is attached last, after every program has been built.
                outer.cameraTexture.setOnFrameAvailableListener(outer);

                outer.flipTexture = outer.fragment.isCameraInPortrait();

                // Posts PreviewRendererTask with this same code 6 to continue on the main thread.
                outer.fragment.mainThreadHandler.post(new PreviewRendererTask(outer, type));
                break;
            }
            case 7: {
                final CameraFragment.PreviewRenderer outer = (CameraFragment.PreviewRenderer) this.target;
                // Builds the screen-capture path: a new external texture feeds screenTexture, and
                // its id is stored in audioSyncState and set on cameraSprite.
                outer.previewProgram = new ProgramExternalTexture();
                outer.audioSyncState = outer.previewProgram.createTextureObject();

                final int previewProgramTextureId = outer.audioSyncState;
                outer.screenTexture = new SurfaceTexture(previewProgramTextureId);

                final int audioSyncStateTextureId = outer.audioSyncState;
                outer.cameraSprite.setTexture(audioSyncStateTextureId);

                final Sprite2d screenDrawable = outer.cameraSprite;
                // The buffer and sprite both take the capture resolution, and the sprite is
                // centred. For example, 1920 by 1080 gives a position of 960, 540.
                outer.screenTexture.setDefaultBufferSize(outer.getResolution().getWidth(), outer.getResolution().getHeight());

                screenDrawable.setScale(outer.getResolution().getWidth(), outer.getResolution().getHeight());
                screenDrawable.setPosition(outer.getResolution().getWidth() / 2f, outer.getResolution().getHeight() / 2f);

                outer.cameraDrawable.setScale(1f);
                outer.screenSurface = new Surface(outer.screenTexture);

                outer.screenTexture.setOnFrameAvailableListener(outer);

                // The ScreenCaptureListener passed as value goes to AsyncLoadTask code 3 on the
                // main thread.
                outer.fragment.mainThreadHandler.post(new AsyncLoadTask(3, outer, (CameraFragment.ScreenCaptureListener) value));
                break;
            }
            case 8: {
                final FiltersFragment outer = ((FiltersFragment) this.target);
                final Uri photoFileUri1 = (Uri) this.value;
                // Turns the saved photo into an external URI and a gallery-open intent.
                // IntentStartTask code 0 is used only when an activity is attached and
                // resolveActivity finds a handler, otherwise code 1.
                final Uri localUri = FileUtils.getExternalUri(outer.getContext(), photoFileUri1, false);
                final Intent intent = FileUtils.getOpenMediaInGallery(localUri, false);

                if(!outer.hasActivity() || intent.resolveActivity(outer.getAttachedActivity().getPackageManager()) == null) {
                    try {
                        outer.mainThreadHandler.post(new IntentStartTask(outer, intent, 1));
                    } catch(Throwable ex) {
                        ex.printStackTrace();
                    }
                } else {
                    outer.mainThreadHandler.post(new IntentStartTask(outer, intent, 0));
                }

                break;
            }
            case 9: {
                final ImageSettingsRefresher outer = (ImageSettingsRefresher) this.target;
                // Pushes the camera's image settings into the fragment and refreshes its widgets,
                // then scrolls the settings view after 1000 ms. A missing view throws inside the
                // try and is only printed.
                final Camera.ImageSettings imageSettings = ((Camera) this.value).getImageSettings();
                final ImageSettingsFragment imageSettingsFragment = outer.fragment;
                imageSettingsFragment.onCameraSettingsUpdated(imageSettings);
                imageSettingsFragment.refreshSettingWidgets();

                try {
                    final ScrollView scrollView = imageSettingsFragment.getView().findViewById(R.id.settings_layout);
                    scrollView.postDelayed(new ScrollRunnable(scrollView, 0), 1000L);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 10: {
                MediaPlayerFragment mediaPlayerFragment = (MediaPlayerFragment) this.target;
                // The renderer is initialised with the fragment's resolution and current task
                // before the surface for the given texture is added.
                mediaPlayerFragment.videoWithOverlaysRenderer.init(mediaPlayerFragment.resolution, mediaPlayerFragment.getCurrentTask());
                mediaPlayerFragment.videoWithOverlaysRenderer.addSurface(new Surface((SurfaceTexture) this.value));
                break;
            }
            case 11: {
                final VideoProductionFragment video = ((VideoProductionFragment) this.target);
                final OverlayReplay replay = (OverlayReplay) this.value;

                // A thumbnail is made only while an activity is attached. With no activity or no
                // thumbnail, CameraSwitchCallback code 13 is posted instead of ReplayTask.
                Bitmap resource = null;
                if(video.hasActivity()) {
                    resource = AddVideoOverlayFragment.createThumbnail(Uri.parse(replay.getVideoUri()), replay, video.getAttachedActivity());
                }

                if(resource != null) {
                    // The saved thumbnail's URI is stored on the replay before ReplayTask code 0
                    // runs on the main thread.
                    final Uri uri = AddOverlayFragment.saveBitmap(resource, replay);
                    replay.setImageUri(uri.toString());

                    video.mainThreadHandler.post(new ReplayTask(video, replay, 0));
                } else {
                    video.mainThreadHandler.post(new CameraSwitchCallback(video, 13));
                }
                break;
            }
            case 12: {
                final VideoProductionFragment fragment = ((VideoProductionFragment) this.target);
                final OverlayGraphic drawing = fragment.overlayDrawing;
                // With no drawing overlay yet, there is nothing to reconfigure, so the new
                // resolution is ignored.
                if(drawing != null) {
                    drawing.updateConfiguration((CaptureConfig.Resolution) this.value, fragment.isCameraInPortrait());
                }
                break;
            }
            default: {
                final VideoProductionFragment fragment = ((VideoProductionOverlaysListener) this.target).fragment;
                // Creates the drawing overlay on first use and configures it for the current
                // resolution and orientation. Later bitmaps only reload it and keep the existing
                // configuration.
                if(fragment.overlayDrawing == null) {
                    OverlayDrawing drawing = new OverlayDrawing();
                    fragment.overlayDrawing = drawing;
                    drawing.load((Bitmap) this.value, false);
                    drawing.updateConfiguration(fragment.getResolution(), fragment.isCameraInPortrait());
                } else {
                    fragment.overlayDrawing.load((Bitmap) this.value, false);
                }
                break;
            }
        }
    }
}
