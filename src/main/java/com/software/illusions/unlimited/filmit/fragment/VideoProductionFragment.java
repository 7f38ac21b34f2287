/*
 * Drives the camera screen against a bound capture service. The view setup routes every control to
 * onClick, a permission grant starts the service or reuses it, and the service connection gives
 * the preview renderer's surface to the service through attachPreview. Controller callbacks arrive
 * on other threads and are posted to mainThreadHandler before they touch views; they set
 * captureRunning, cameraReady and captureMode, then call refreshCaptureControls, which derives
 * each control's visibility from that state. Zoom, focus, metering and settings changes go to the
 * controller as maps of CaptureRequest keys, and captureDelayHandler carries the scheduled capture
 * countdown that onPause cancels.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.SystemMessage;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayDrawing;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayFullscreenBlur;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.service.VideoCaptureService;
import com.software.illusions.unlimited.filmit.utils.CameraUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AttentionIndicatorView;
import com.software.illusions.unlimited.filmit.widget.CameraButton;
import com.software.illusions.unlimited.filmit.widget.CaptureButton;
import com.software.illusions.unlimited.filmit.widget.DelayedCaptureButton;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;
import com.software.illusions.unlimited.filmit.widget.PhotoButton;
import com.software.illusions.unlimited.filmit.widget.ReplayButton;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import unnamed.CameraLog;
import unnamed.CameraSwitchCallback;
import unnamed.DeferredAction;
import unnamed.FragmentLongClickListener;
import unnamed.ProductionButtonListener;
import unnamed.RateAppTask;

/**
 * The main camera screen: preview, capture, photo, pause, replay, camera and screen selection,
 * drawing, hints and the entry points to every other screen.
 */
public class VideoProductionFragment extends ConfigureVideoProduction implements
        VideoCaptureController.Listener,
        ImageSettingsFragment.Listener,
        FiltersFragment.Listener,
        ZoomSettingsFragment.Listener,
        ScheduleCaptureFragment.Listener,
        TextureView.SurfaceTextureListener {

    /**
     * Request code of the screen capture permission.
     */
    public static final int REQUEST_CODE = 1001;
    public static final long PHOTO_DELAY_MS = TimeUnit.SECONDS.toMillis(3);
    /**
     * Successful recordings before the review is offered.
     */
    public static final int RATE_APP_RECORDINGS = 3;
    /**
     * Name of the shared preferences file in which each seen hint is stored as true under "hint"
     * followed by its index.
     */
    public static final String HINTS_PREFERENCES = "hints";
    /**
     * Hints are indexed 0 to 3, the rows of getHints.
     */
    public static final int HINT_COUNT = 4;

    /**
     * Counts recordings that reached IDLE after running; being static, it is kept across instances
     * of this fragment for the life of the process.
     */
    public static int rateAppCounter;
    /**
     * Set when the screen capture permission result is accepted, cleared by stopScreenCapture or a
     * refused request; static so the static isScreenCaptureMode can read it.
     */
    public static boolean screenCaptureMode;

    /**
     * 1 while a capture runs, else 0; with 1, onPhotoSaved also reports to the secondary photo
     * control.
     */
    public int captureMode;
    public CaptureButton captureButton;
    public CaptureButton additionalCaptureButton;
    public PhotoButton photoButton;
    public PhotoButton photoCaptureControl;
    public PhotoButton secondaryPhotoCaptureControl;
    public ImageButton flipButton;
    public ImageButton screenButton;
    public ImageButton overlaysButton;
    public ImageButton filterButton;
    public ImageButton imageSettingsButton;
    public ImageButton zoomButton;
    public TextView zoom1Button, zoom2Button;
    public ImageButton galleryButton;
    public ImageButton drawingButton;
    public ImageView drawingColorIndicator;
    public ReplayButton replayButton;
    public ImageButton nextStepButton;
    public TextView promptView;
    public View longClickTarget;
    public View minimizeButtonLayout;
    public View changeCameraFacingButton;
    public DelayedCaptureButton captureDelayView;
    public LinearLayout cameraSelectorLayout;
    public OverlaysView drawingView;
    public OverlaysView touchHandler;
    public AttentionIndicatorView attentionIndicatorView;
    public View firstHintView, firstHintOverlay;
    public View secondHintView, secondHintOverlay;
    public View thirdHintView, thirdHintOverlay;
    public View fourthHintView, fourthHintOverlay;

    /**
     * Volatile, so a write on one thread is seen by reads on another.
     */
    public volatile OverlayFullscreenBlur overlayFullscreenBlur;
    public volatile OverlayDrawing overlayDrawing;

    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    public PreviewFocusListener previewFocusListener;
    /**
     * Holds only the scheduled capture steps on the main looper, so
     * removeCallbacksAndMessages(null) on it cancels a countdown without dropping posts made to
     * mainThreadHandler.
     */
    public final Handler captureDelayHandler = new Handler(Looper.getMainLooper());

    /**
     * True when screen capture should record the app sound instead of the microphone; it is only
     * set true from Android 10 on.
     */
    public boolean internalAudioCapture;
    /**
     * A negative value means no ringer mode waits to be restored; restoreRingerMode puts a saved
     * one back and returns this to -1.
     */
    public int savedRingerMode = -1;
    public boolean multiWindowMode;
    /**
     * True from onCameraOpened until the camera closes, fails, is switched or the screen pauses;
     * outside screen capture the capture and flip buttons need it.
     */
    public volatile boolean cameraReady;
    /**
     * The fragment's own view of the capture: true on CAPTURING and, through updateCaptureUi,
     * while a stop is pending; cleared when IDLE arrives.
     */
    public volatile boolean captureRunning;
    public long captureStartTime;
    /**
     * The first available texture starts the renderer; later textures are only added to it as
     * extra output surfaces.
     */
    public boolean previewStarted;
    /**
     * Limits the hint check to the first permission grant of this instance.
     */
    public boolean hintsChecked;

    /**
     * The binder is stored in the app so the static helpers below can reach the service; the
     * preview is attached as soon as it connects, and a disconnect clears the binder so
     * isServiceConnected turns false.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FilmItApp.getInstance().setServiceBinder((VideoCaptureService.VideoCaptureServiceBinder) service);
            attachPreview();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FilmItApp.getInstance().setServiceBinder(null);
        }
    };

    public static VideoProductionFragment newInstance() {
        return new VideoProductionFragment();
    }

    public static boolean isServiceConnected() {
        return FilmItApp.getInstance().isServiceConnected();
    }

    /**
     * True from the start request until the capture is back to idle.
     */
    public static boolean isCaptureActive() {
        return isServiceConnected() && !FilmItApp.getService().isCaptureIdle();
    }

    public static boolean isCaptureRunning() {
        // Narrower than isCaptureActive: false while a capture is starting or stopping, true only
        // in CAPTURING.
        return isServiceConnected()
                && FilmItApp.getService().getCaptureState() == VideoCaptureController.State.CAPTURING;
    }

    public static boolean isScreenCaptureMode() {
        return screenCaptureMode;
    }

    /**
     * Meters at the touched point: 1 focus, 2 exposure and white balance, anything else both.
     */
    public static void applyMeteringMode(VideoProductionFragment fragment, MotionEvent event, int meteringMode) {
        // No camera, preview view or service means the touch is ignored.
        Camera camera = fragment.camera;
        if (camera == null || fragment.cameraPreview == null || !isServiceConnected()) {
            return;
        }
        // The camera turns the touch point into a metering rectangle using the preview view, the
        // zoom factor of its current zoom and the texture rotation.
        MeteringRectangle rect = camera.getMeteringRect(new PointF(event.getX(), event.getY()),
                fragment.cameraPreview,
                fragment.getZoomFactor(camera.getZoom()),
                fragment.getCameraTextureRotation(camera));
        // Mode 1 only triggers focus, mode 2 only sets the exposure and white balance regions, and
        // 0 or any other value does both, focus first.
        switch (meteringMode) {
            case 1:
                fragment.setFocusArea(rect);
                break;
            case 2:
                fragment.setMeteringArea(rect);
                break;
            default:
                fragment.setFocusArea(rect);
                fragment.setMeteringArea(rect);
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_video_production;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.PRODUCTION;
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[]{R.layout.fr_dialog, R.layout.fr_popup_menu};
    }

    @Override
    public boolean checkDeniedForever() {
        return true;
    }

    // region lifecycle

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraPreview = view.findViewById(R.id.camera_preview);
        captureButton = view.findViewById(R.id.capture_button);
        additionalCaptureButton = view.findViewById(R.id.additional_capture_button);
        photoButton = view.findViewById(R.id.photo_button);
        secondaryPhotoCaptureControl = view.findViewById(R.id.secondary_photo_button);
        // photoCaptureControl starts as the main photo button, which onPhotoSaved always reports
        // to.
        photoCaptureControl = photoButton;
        flipButton = view.findViewById(R.id.change_camera_button);
        screenButton = view.findViewById(R.id.screen_capture_button);
        overlaysButton = view.findViewById(R.id.overlays_button);
        filterButton = view.findViewById(R.id.filter_button);
        imageSettingsButton = view.findViewById(R.id.image_settings_button);
        zoomButton = view.findViewById(R.id.zoom_button);
        zoom1Button = view.findViewById(R.id.zoom1_button);
        zoom2Button = view.findViewById(R.id.zoom2_button);
        // The zoom preset buttons get their click listener here; they are not in the list below.
        zoom1Button.setOnClickListener(this);
        zoom2Button.setOnClickListener(this);
        galleryButton = view.findViewById(R.id.gallery_button);
        drawingButton = view.findViewById(R.id.drawing_button);
        drawingColorIndicator = view.findViewById(R.id.drawing_color_indicator);
        replayButton = view.findViewById(R.id.replay_button);
        captureDelayView = view.findViewById(R.id.scheduled_capture_button);
        cameraSelectorLayout = view.findViewById(R.id.camera_selector_layout);
        drawingView = view.findViewById(R.id.overlays_view);
        touchHandler = drawingView;
        attentionIndicatorView = view.findViewById(R.id.nodes_of_attention_view);
        firstHintView = view.findViewById(R.id.first_hint_view);
        firstHintOverlay = view.findViewById(R.id.first_hint_overlay);
        secondHintView = view.findViewById(R.id.second_hint_view);
        secondHintOverlay = view.findViewById(R.id.second_hint_overlay);
        thirdHintView = view.findViewById(R.id.third_hint_view);
        thirdHintOverlay = view.findViewById(R.id.third_hint_overlay);
        fourthHintView = view.findViewById(R.id.fourth_hint_view);
        fourthHintOverlay = view.findViewById(R.id.fourth_hint_overlay);
        longClickTarget = captureButton;
        nextStepButton = view.findViewById(R.id.next_step_button);
        promptView = view.findViewById(R.id.prompt_view);
        minimizeButtonLayout = view.findViewById(R.id.minimize_button_layout);
        changeCameraFacingButton = view.findViewById(R.id.change_camera_facing_button);

        // Every listed control sends its clicks to onClick, which dispatches on the view id; the
        // minimize and facing buttons are only looked up here.
        for (View button : new View[]{captureButton, additionalCaptureButton, photoButton,
                secondaryPhotoCaptureControl, flipButton, screenButton, overlaysButton, filterButton,
                imageSettingsButton, zoomButton, galleryButton, drawingButton, replayButton,
                captureDelayView, nextStepButton, view.findViewById(R.id.minimize_button),
                view.findViewById(R.id.facing_button)}) {
            button.setOnClickListener(this);
        }
        // Long clicks carry an index from 0 to 5 for FragmentLongClickListener to dispatch on.
        captureButton.setOnLongClickListener(new FragmentLongClickListener(this, 0));
        flipButton.setOnLongClickListener(new FragmentLongClickListener(this, 1));
        overlaysButton.setOnLongClickListener(new FragmentLongClickListener(this, 2));
        filterButton.setOnLongClickListener(new FragmentLongClickListener(this, 3));
        galleryButton.setOnLongClickListener(new FragmentLongClickListener(this, 4));
        additionalCaptureButton.setOnLongClickListener(new FragmentLongClickListener(this, 5));

        // Hint taps go through ProductionButtonListener with indexes 0 to 6; the first hint's
        // bubble gets no listener here, only its overlay.
        firstHintOverlay.setOnClickListener(new ProductionButtonListener(this, 0));
        secondHintOverlay.setOnClickListener(new ProductionButtonListener(this, 1));
        secondHintView.setOnClickListener(new ProductionButtonListener(this, 2));
        thirdHintOverlay.setOnClickListener(new ProductionButtonListener(this, 3));
        thirdHintView.setOnClickListener(new ProductionButtonListener(this, 4));
        fourthHintOverlay.setOnClickListener(new ProductionButtonListener(this, 5));
        fourthHintView.setOnClickListener(new ProductionButtonListener(this, 6));

        // The colour indicator is tinted through the first layer of its drawable.
        GradientDrawable colorDot = new GradientDrawable();
        colorDot.setShape(GradientDrawable.OVAL);
        // The dot starts in the drawing colour stored in the UI settings.
        colorDot.setColor(getSettings().getUiSettings().getDrawingColor());
        drawingColorIndicator.setImageDrawable(new LayerDrawable(new Drawable[]{colorDot}));

        // A pinch hands each step's scale factor to applyZoom, which multiplies the current zoom
        // by it; e.g. a factor of 1.05 raises zoom 2 to 2.1.
        gestureDetector = new GestureDetector(getContext(), new ProductionGestureListener(this));
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyZoom(detector.getScaleFactor());
                return true;
            }
        });
        cameraPreview.setOnTouchListener(new VideoProductionTouchListener(this));
        // The drawing layer gets the current capture resolution along with its listener.
        drawingView.setListener(new VideoProductionOverlaysListener(this), getResolution());
        previewFocusListener = new PreviewFocusListener(this);
        // Registered on the root view's tree; onDestroyView removes it again.
        view.getViewTreeObserver().addOnWindowFocusChangeListener(previewFocusListener);
        // Each back stack change refreshes the capture controls; onDestroyView removes this
        // listener.
        childFragmentManager.addOnBackStackChangedListener(this);

        // The renderer must exist before the surface callbacks below, since
        // onSurfaceTextureAvailable returns at once without it.
        previewRenderer = new PreviewRenderer(this);
        previewStarted = false;
        CaptureConfig.Resolution resolution = getResolution();
        if (resolution != null) {
            cameraPreview.setPreviewSize(resolution);
        }
        cameraPreview.setSurfaceTextureListener(this);
        // A texture that is already available when the listener is set is handled here directly,
        // as its availability callback has already passed.
        if (cameraPreview.isAvailable()) {
            onSurfaceTextureAvailable(cameraPreview.getSurfaceTexture(), cameraPreview.getWidth(), cameraPreview.getHeight());
        }
        // isInMultiWindowMode exists only from Android 7.0 (API 24).
        if (hasActivity() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            multiWindowMode = getAttachedActivity().isInMultiWindowMode();
        }
        // The screen starts after the overlays and scenarios have loaded, so a scenario saved as
        // selected is prepared here too, not only when the scenarios screen closes. Scenarios are
        // paid, as the overlays screen offers them.
        if (hasActivity() && !getAttachedActivity().isFreeVersion()) {
            onScenarioSelected();
        }
        // Syncs the capture button and controls with the service, which may already be capturing
        // when the screen comes back.
        refreshState();
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        // A config made on the first start goes to another app's uri too, as a saved one does.
        if (captureConfig != null && hasActivity()) {
            captureConfig.setExtraOutput(((VideoProductionActivity) getAttachedActivity()).getExtraOutput());
        }
        // Cameras are loaded when none is selected or at most one source is known; a default
        // config is made only when none exists.
        if (camera == null || cameras.size() <= 1) {
            loadCameras();
            if (captureConfig == null) {
                createDefaultCaptureConfig();
            }
        }
        // The first grant starts the service, whose connection callback attaches the preview; when
        // the service is already bound the preview is attached at once.
        if (!isServiceConnected()) {
            FilmItApp.getInstance().startService(serviceConnection);
        } else {
            attachPreview();
        }
        if (!hintsChecked) {
            hintsChecked = true;
            // -1 makes updateHint search from hint 0.
            updateHint(-1);
        }
        // A capture scheduled earlier restarts its countdown unless a capture is already on.
        if (getSession().hasScheduledCapture() && !isCaptureActive()) {
            onVideoCaptureDelay();
        }
    }

    @Override
    public void onPause() {
        // Pending countdown steps are dropped; onPermissionsGranted restarts a scheduled capture
        // when the screen returns.
        captureDelayHandler.removeCallbacksAndMessages(null);
        // Settings changed anywhere in the app are stored before the app can be ended, the
        // camera's own (zoom preset, animator and duration) with them.
        if (camera != null && camera.getImageSettings() != null) {
            getSettings().updateImageSettings(camera.getSettingsKey(), new Camera.ImageSettings(camera.getImageSettings()));
        }
        saveSettings();
        if (isServiceConnected() && previewRenderer != null) {
            // A running capture continues in the background only when that is allowed.
            boolean keepCapture = getUiState() && isCaptureActive();
            // The preview surface is detached either way; with keepCapture false any active
            // capture is stopped and the service is ended.
            FilmItApp.getService().detachUi(previewRenderer.getPreviewSurface(), keepCapture, isScreenCaptureMode(), false);
            if (!keepCapture) {
                if (isCaptureActive()) {
                    FilmItApp.getService().stopCapture(true);
                }
                FilmItApp.getInstance().stopService();
            }
        }
        // The camera counts as closed until onCameraOpened runs again.
        cameraReady = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations of onViewCreated so the destroyed view gets no more callbacks.
        if (rootView != null && previewFocusListener != null) {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(previewFocusListener);
        }
        childFragmentManager.removeOnBackStackChangedListener(this);
        if (cameraPreview != null) {
            cameraPreview.setSurfaceTextureListener(null);
        }
        if (previewRenderer != null) {
            // Released and nulled; callbacks that check previewRenderer for null then do nothing
            // until a new view makes another.
            previewRenderer.release();
            previewRenderer = null;
        }
        // The next view's first texture then starts the new renderer.
        previewStarted = false;
        super.onDestroyView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        multiWindowMode = isInMultiWindowMode;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Step 1 of VideoProductionTask runs on a later turn of the main loop rather than inside
        // the callback.
        mainThreadHandler.post(new VideoProductionTask(this, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the screen capture permission request is handled here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Screen capture turns on only when all of these hold; a refusal or a missing renderer,
        // activity, config or service leaves it off.
        if (resultCode == Activity.RESULT_OK && data != null && previewRenderer != null && hasActivity()
                && captureConfig != null && isServiceConnected()) {
            screenCaptureMode = true;
            // The display metrics are handed to the screen capture surface listener below.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getAttachedActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (captureConfig != null) {
                captureConfig.getVideo().setOrientation(getCameraOrientation());
            }
            // Applies the audio source chosen in handleScreenSelection to the controller.
            updateAudioCapture(true);
            // The capture runs before the app leaves the screen, so the service keeps it in the
            // foreground.
            if (!isCaptureActive()) {
                startRecording();
            }
            previewRenderer.startScreenCapture(new ScreenCaptureSurfaceListener(this, displayMetrics, data));
        } else {
            // The controls go back to their camera layout.
            screenCaptureMode = false;
            refreshCaptureControls();
        }
    }

    @Override
    public void onBackStackChanged() {
        refreshCaptureControls();
    }

    @Override
    public void updateUi() {
        super.updateUi();
        // updateUi may run before onViewCreated has bound the views.
        if (rootView == null || captureButton == null) {
            return;
        }
        refreshCaptureControls();
    }

    // endregion

    // region preview

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        if (previewRenderer == null) {
            return;
        }
        CaptureConfig.Resolution resolution = getResolution();
        // The texture buffer follows the capture resolution, not the view size passed in.
        if (resolution != null) {
            surface.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
        }
        if (!previewStarted) {
            previewStarted = true;
            previewRenderer.start(surface);
        } else {
            // Keyed by the texture's toString, the same key onSurfaceTextureDestroyed removes.
            previewRenderer.addSurface(surface.toString(), new Surface(surface), true);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        CaptureConfig.Resolution resolution = getResolution();
        if (resolution != null) {
            surface.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (previewRenderer != null) {
            previewRenderer.removeSurface(surface.toString());
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    /**
     * Gives the camera preview to the service, or waits for the renderer's camera surface.
     */
    public void attachPreview() {
        // Both the renderer and a camera are needed; the service may connect before either exists.
        if (previewRenderer == null) {
            return;
        }
        if (camera == null) {
            return;
        }
        if (captureConfig != null) {
            // The camera resolution is brought in line with the config before the preview goes to
            // the service.
            changeCameraResolution(getResolution(), false);
        }
        // Without a camera surface the renderer's listener finishes the attach once it has one;
        // during screen capture the camera preview is not rebuilt.
        if (previewRenderer.getPreviewSurface() == null) {
            previewRenderer.setListener(new PreviewRendererListener(this, previewRenderer));
        } else if (!isScreenCaptureMode()) {
            new VideoProductionTask(this, 0).run();
        }
    }

    public void recreatePreview() {
        if (!isScreenCaptureMode()) {
            new VideoProductionTask(this, 0).run();
        }
    }

    /**
     * True when a running capture may go on without the screen: screen capture, or background
     * capture allowed in the settings.
     */
    public boolean getUiState() {
        return isScreenCaptureMode() || getSettings().getUiSettings().isBackgroundVideoCapture();
    }

    /**
     * Makes the camera deliver frames of res. The config keeps landscape sizes, the camera too.
     */
    public void changeCameraResolution(CaptureConfig.Resolution res, boolean restartPreview) {
        if (res == null || camera == null) {
            return;
        }
        // Portrait sizes are turned to landscape first: 1080x1920 goes through getResolution with
        // ORIENTATION_PORTRAIT, while 1920x1080, or a square size, is used as it is.
        CaptureConfig.Resolution landscape = res.getWidth() >= res.getHeight()
                ? res : CaptureConfig.Video.getResolution(res, Configuration.ORIENTATION_PORTRAIT);
        // A size the camera lacks keeps the camera's own default.
        if (isResolutionSupported(camera, landscape, getSession().isSingleCamera())) {
            camera.setResolution(landscape);
        } else {
            applyDefaultResolution(camera);
        }
        // The preview view, the drawing layer and the renderer all follow getResolution after the
        // camera change.
        if (cameraPreview != null) {
            cameraPreview.setPreviewSize(getResolution());
        }
        if (drawingView != null) {
            drawingView.onResolutionChanged(getResolution());
        }
        if (previewRenderer != null) {
            previewRenderer.updateCameraPreviewBufferSize();
            // Task 12 runs on the renderer with the new resolution.
            previewRenderer.execute(new FragmentTask(12, this, getResolution()));
        }
        if (restartPreview) {
            recreatePreview();
        }
    }

    public void changeCamera(Camera newCamera) {
        if (newCamera == null) {
            return;
        }
        // The screen source is not opened as a camera: the audio question is asked and the screen
        // button's click then starts or stops screen capture.
        if (newCamera.isScreen()) {
            handleScreenSelection(screenButton);
            screenButton.performClick();
            return;
        }
        // Picking the current camera only stores the choice, matches the resolution and rebuilds
        // the preview.
        boolean sameCamera = newCamera == camera;
        camera = newCamera;
        // The setting keeps the index in cameras, so it relies on the list keeping its order.
        getSettings().setCameraId(cameras.indexOf(newCamera));
        saveSettings();
        if (captureConfig != null) {
            changeCameraResolution(getResolution(), false);
        }
        if (sameCamera) {
            recreatePreview();
            return;
        }
        // Cleared until onCameraOpened confirms the new camera; the flip and capture buttons wait
        // for it.
        cameraReady = false;
        // The blurred still covers the switch until the new camera delivers frames.
        if (cameraPreview != null && cameraPreview.isAvailable() && getResolution() != null) {
            new VideoProductionTask(this, 3).run();
        }
        if (isServiceConnected()) {
            FilmItApp.getService().getVideoCaptureController().changeCamera(newCamera);
        }
        if (previewRenderer != null) {
            // The stored filter is applied again for the new camera.
            previewRenderer.onFilterChanged(getSettings().getFilter());
        }
        refreshState();
    }

    /**
     * Prepares a switch to screen capture: from Android 10 the app sound can be captured instead
     * of the microphone, so the user is asked which.
     */
    public void handleScreenSelection(View view) {
        // Before Android 10 the microphone is the only choice and no dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            internalAudioCapture = false;
            return;
        }
        DialogFragment.newInstance(ResourcesUtils.getString(R.string.screen_capture),
                ResourcesUtils.getString(R.string.internal_audio_capture_question),
                ResourcesUtils.getString(R.string.internal), true, true)
                .show(this, new DialogFragment.Listener() {
                    @Override
                    public void onCancel() {
                        // Cancel keeps the microphone.
                        internalAudioCapture = false;
                        updateAudioCapture(true);
                    }

                    @Override
                    public void onOk() {
                        internalAudioCapture = true;
                        updateAudioCapture(true);
                    }
                });
    }

    /**
     * Hands the audio source choice to the capture controller.
     */
    public void updateAudioCapture(boolean apply) {
        // Without a service the choice only stays in internalAudioCapture until a later call with
        // apply true.
        if (apply && isServiceConnected()) {
            FilmItApp.getService().getVideoCaptureController().setInternalAudioCapture(internalAudioCapture);
        }
    }

    public void startScreenCaptureRequest() {
        if (!hasActivity()) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getAttachedActivity()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            // The result comes back through onActivityResult with REQUEST_CODE; a failure to
            // launch is only logged.
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        } catch (Exception e) {
            CameraLog.logException(e);
        }
    }

    public void stopScreenCapture() {
        // Cleared first, so recreatePreview below rebuilds the camera preview.
        screenCaptureMode = false;
        if (isServiceConnected()) {
            FilmItApp.getService().getVideoCaptureController().stopScreenCapture();
        }
        if (previewRenderer != null) {
            previewRenderer.stopScreenCapture();
        }
        recreatePreview();
        refreshCaptureControls();
    }

    public void setColorTransformFromCamera() {
        // The transform is on only when a camera exists and asks for it.
        setColorTransform(camera != null && camera.isColorTransformationNeeded());
        PreviewRenderer renderer = previewRenderer;
        // The colour values are pushed only when the renderer has its colour correction program
        // and the camera has image settings.
        if (renderer != null && renderer.colorCorrectionProgram != null && camera != null
                && camera.getImageSettings() != null) {
            Camera.ImageSettings settings = camera.getImageSettings();
            renderer.colorCorrectionProgram.setContrast(settings.getContrast());
            renderer.colorCorrectionProgram.setSaturation(settings.getSaturation());
            renderer.colorCorrectionProgram.setBrightness(settings.getBrightnessGl());
            renderer.colorCorrectionProgram.setGamma(settings.getGamma());
            renderer.colorCorrectionProgram.setVibrance(settings.getVibrance());
        }
    }

    public void applyZoom(float scaleFactor) {
        Camera camera = this.camera;
        if (camera == null || !camera.isZoomSupported() || !isServiceConnected()) {
            return;
        }
        // The factor multiplies the current zoom, a value under 1 counted as 1, and the result is
        // clamped to the camera's range, whose low end is never under 1. E.g. zoom 2 by 1.5 with
        // max 8 gives 3; 2 by 0.2 gives 0.4, raised to 1.
        float zoom = Math.max(1f, camera.getZoom()) * scaleFactor;
        zoom = Math.max(Math.max(1f, camera.getMinZoom()), Math.min(zoom, camera.getMaxZoom()));
        // The zoom reaches the camera as a crop region change sent to the controller.
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();
        changes.put(CaptureRequest.SCALER_CROP_REGION, camera.getZoomRect(zoom));
        FilmItApp.getService().getVideoCaptureController().updateSettings(changes);
    }

    /**
     * Zooms to the level through applyZoom; with smooth zoom on, as an animation of the camera's
     * zoom animator over its zoom duration (seconds).
     */
    public void zoomTo(float zoom) {
        // Without smooth zoom the target is reached in one step, passed as a ratio: from 2 to 4
        // the factor is 2.
        if (!getSettings().getUiSettings().isSmoothZoomActive()) {
            applyZoom(zoom / Math.max(1f, camera.getZoom()));
            return;
        }
        // Each frame's value is divided by the zoom the camera has at that moment, so applyZoom
        // moves from wherever earlier frames left it; a duration of 0.5 s becomes 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(Math.max(1f, camera.getZoom()), zoom);
        animator.setInterpolator(CameraUtils.getInterpolator(camera.getImageSettings().getZoomAnimator()));
        animator.setDuration((long) (camera.getImageSettings().getZoomDuration() * TimeUnit.SECONDS.toMillis(1)));
        animator.addUpdateListener(a -> applyZoom((float) a.getAnimatedValue() / Math.max(1f, camera.getZoom())));
        animator.start();
    }

    /**
     * Exposure and white balance regions; null meters the default region.
     */
    public void setMeteringArea(MeteringRectangle rect) {
        Camera camera = this.camera;
        if (camera == null || !isServiceConnected()) {
            return;
        }
        // The same region is used for exposure and white balance, each only where the camera
        // supports it; a camera supporting neither gets no change.
        MeteringRectangle region = rect != null ? rect : camera.getDefaultMeteringRect(getZoomFactor(camera.getZoom()));
        MeteringRectangle[] regions = new MeteringRectangle[]{region};
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();
        if (camera.meteringAeSupported) {
            changes.put(CaptureRequest.CONTROL_AE_REGIONS, regions);
        }
        if (camera.meteringWbSupported) {
            changes.put(CaptureRequest.CONTROL_AWB_REGIONS, regions);
        }
        if (!changes.isEmpty()) {
            FilmItApp.getService().getVideoCaptureController().updateSettings(changes);
        }
    }

    public void setFocusArea(MeteringRectangle rect) {
        Camera camera = this.camera;
        // A null rectangle or a camera without focus regions leaves focus as it is.
        if (camera == null || rect == null || !camera.meteringAfSupported || !isServiceConnected()) {
            return;
        }
        HashMap<CaptureRequest.Key<?>, Object> changes = new HashMap<>();
        changes.put(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{rect});
        // The trigger starts a focus scan on the new region.
        changes.put(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        FilmItApp.getService().getVideoCaptureController().updateSettings(changes);
    }

    /**
     * The blurred still has faded out; it can go.
     */
    public void onFadeOutTransitionFinished(int transitionType) {
        new VideoProductionTask(this, 4).run();
    }

    public void onPhotoSaved(Uri uri, boolean success) {
        if (!hasActivity()) {
            return;
        }
        // Each control that may have taken the photo is told: the main one always, the secondary
        // one during a capture, and any open filters screen.
        photoCaptureControl.stopPhotoCapture(uri, success);
        if (captureMode == 1) {
            secondaryPhotoCaptureControl.stopPhotoCapture(uri, success);
        }
        for (Fragment child : childFragmentManager.getFragments()) {
            if (child instanceof FiltersFragment) {
                ((FiltersFragment) child).stopPhotoCapture(uri, success);
            }
        }
    }

    // endregion

    // region capture

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.capture_button) {
            onCaptureButtonClicked();
        } else if (id == R.id.additional_capture_button) {
            // paused is the new state, the opposite of the session's current one.
            boolean paused = !getSession().isCapturePaused();
            // The video encoder then adds the pause to the time it subtracts from timestamps. Set
            // first, so no frame passes between the pause and the resume with the pause in it.
            if (!paused) {
                getSession().setCaptureResume(true);
            }
            getSession().setCapturePaused(paused);
            additionalCaptureButton.setResumeCapture(paused, isCaptureRunning());
        } else if (id == R.id.photo_button || id == R.id.secondary_photo_button) {
            // A button that holds a finished photo's uri opens it and forgets it; otherwise a new
            // photo is taken off the main thread.
            PhotoButton button = (PhotoButton) view;
            Uri uri = button.getPhotoUri();
            if (uri != null) {
                button.setPhotoUri(null, null);
                new MediaUriTask(this, uri, 1).run();
            } else {
                FilmItApp.runAsync(new VideoProductionTask(this, 7));
            }
        } else if (id == R.id.change_camera_button) {
            onFlipButtonClicked();
        } else if (id == R.id.facing_button) {
            // Picks the first non-screen camera facing the other way; if there is none, nothing
            // changes.
            for (Camera c : cameras) {
                if (!c.isScreen() && c.isFrontFacing() != camera.isFrontFacing()) {
                    changeCamera(c);
                    break;
                }
            }
        } else if (id == R.id.minimize_button) {
            // As the screen capture start does; onPause keeps a running capture where allowed.
            getAttachedActivity().moveTaskToBack(true);
        } else if (id == R.id.screen_capture_button) {
            if (isScreenCaptureMode()) {
                stopScreenCapture();
            } else {
                startScreenCaptureRequest();
            }
        } else if (id == R.id.overlays_button) {
            addChildFragment(OverlaysFragment.newInstance().addRevealPoint(overlaysButton));
        } else if (id == R.id.filter_button) {
            addChildFragment(FiltersFragment.newInstance().addRevealPoint(filterButton));
        } else if (id == R.id.image_settings_button) {
            addChildFragment(ImageSettingsFragment.newInstance().addRevealPoint(imageSettingsButton));
        } else if (id == R.id.zoom_button) {
            addChildFragment(ZoomSettingsFragment.newInstance().addRevealPoint(zoomButton));
        } else if (id == R.id.zoom1_button) {
            zoomTo(Camera.ZOOM_NORMAL);
        } else if (id == R.id.zoom2_button) {
            // The second zoom button goes to the camera's stored preset.
            zoomTo(camera.getImageSettings().getZoomPreset());
        } else if (id == R.id.gallery_button) {
            addChildFragment(LibraryFragment.newInstance().addRevealPoint(galleryButton));
        } else if (id == R.id.drawing_button) {
            drawingView.resetDrawing();
        } else if (id == R.id.replay_button) {
            // Replay starts only while a capture is actually running and the setting allows it.
            if (isCaptureRunning() && getSettings().getUiSettings().isAllowReplay()) {
                getSession().setReplay(true);
                replayButton.startReplay();
            }
        } else if (id == R.id.scheduled_capture_button) {
            onVideoCaptureDelayCancel();
        } else if (id == R.id.next_step_button) {
            // The scenario moves to its next step, updating the button and the prompt; the
            // callback passed does nothing.
            getSession().getScenarios().getScenario().handleNextStep(nextStepButton, promptView, () -> { });
        }
    }

    public void onCaptureButtonClicked() {
        // A capture that is starting or running is stopped, after a confirmation when the setting
        // asks for one.
        if (isCaptureActive()) {
            if (getSettings().getUiSettings().isConfirmStopCaptureAction()) {
                DialogFragment.newInstance(ResourcesUtils.getString(R.string.confirm_stop_video_capture_title),
                        ResourcesUtils.getString(R.string.confirm_stop_video_capture_description),
                        ResourcesUtils.getString(R.string.ok), true, true)
                        .show(this, new DialogFragment.Listener() {
                            @Override
                            public void onOk() {
                                stopRecording();
                            }
                        });
            } else {
                stopRecording();
            }
            return;
        }
        // With no config the setup is asked for instead of recording.
        if (captureConfig == null) {
            requestCaptureSetup();
            return;
        }
        // Recording needs the service and, outside screen capture, an opened camera.
        if (!isServiceConnected() || !cameraReady && !isScreenCaptureMode()) {
            return;
        }
        // The free space is measured off the main thread; the check then starts the recording.
        FilmItApp.runAsync(new VideoProductionTask(this, 2));
    }

    /**
     * With the volume button setting on, a volume key press acts as the capture button.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only on the camera screen itself: a screen opened over it keeps the keys.
        if (!getSettings().getUiSettings().isVolumeButton() || !getChildFragmentManager().getFragments().isEmpty()
                || keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        // The release and repeats are used up too, so the volume does not change.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            onCaptureButtonClicked();
        }
        return true;
    }

    public void startRecording() {
        // Task 8 runs at once on the calling thread.
        new VideoProductionTask(this, 8).run();
    }

    public void stopRecording() {
        if (!isServiceConnected()) {
            return;
        }
        // The UI shows stopping before the service is told, so captureRunning stays true until
        // IDLE arrives.
        updateCaptureUi(false, true);
        FilmItApp.getService().stopCapture(true);
        restoreRingerMode();
    }

    public void restoreRingerMode() {
        // Nothing saved, or no activity, leaves the ringer alone.
        if (savedRingerMode < 0 || !hasActivity()) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) getAttachedActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(savedRingerMode);
        } catch (Exception e) {
            CameraLog.logException(e);
        }
        // Reset even when restoring failed, so each saved mode is tried once.
        savedRingerMode = -1;
    }

    public void onFlipButtonClicked() {
        // Screen sources are not counted; more than two cameras opens the selector list instead.
        int cameraCount = 0;
        for (Camera c : cameras) {
            if (!c.isScreen()) {
                cameraCount++;
            }
        }
        if (cameraCount > 2) {
            toggleCameraSelector();
            return;
        }
        // Two cameras or fewer: go to the next one.
        int index = cameras.indexOf(camera);
        // Walks the list from the next index with wrap-around and takes the first non-screen
        // source; with [back, front, screen] and front current it checks screen, then back. A
        // camera not in the list gives index -1, so the walk starts at 0.
        for (int i = 1; i <= cameras.size(); i++) {
            Camera next = cameras.get((index + i) % cameras.size());
            if (!next.isScreen()) {
                flipButton.animate().rotationBy(180f).setDuration(330L).start();
                changeCamera(next);
                return;
            }
        }
    }

    /**
     * Shows one button per source (cameras, then the screen); a choice closes the list.
     */
    public void toggleCameraSelector() {
        if (cameraSelectorLayout.getVisibility() == View.VISIBLE) {
            ViewUtils.gone(cameraSelectorLayout);
            return;
        }
        // The buttons are rebuilt on each opening so the selection matches the current camera.
        cameraSelectorLayout.removeAllViews();
        for (int i = 0; i < cameras.size(); i++) {
            Camera c = cameras.get(i);
            View button;
            if (c.isScreen()) {
                ImageButton screen = new ImageButton(getContext());
                screen.setImageResource(R.drawable.ic_screen_share);
                screen.setBackgroundResource(R.drawable.ripple_production_button);
                button = screen;
            } else {
                button = new CameraButton(getContext(), c.isFrontFacing(), c.getLensType());
            }
            button.setSelected(c == camera);
            // Each button carries its index in cameras.
            button.setOnClickListener(new CameraSelectClickListener(this, i, new CameraSwitchCallback(this, 0)));
            int size = ResourcesUtils.getDimen(R.dimen.button_big_size);
            cameraSelectorLayout.addView(button, new LinearLayout.LayoutParams(size, size));
        }
        ViewUtils.visible(cameraSelectorLayout);
    }

    public void updateCaptureUi(boolean running, boolean stopping) {
        // A stopping capture runs until the controller reports IDLE, which then ends it.
        captureRunning = running || stopping;
        // captureMode follows running only, so a pending stop counts as mode 0.
        captureMode = running ? 1 : 0;
        if (captureButton == null) {
            return;
        }
        // The button's second argument is true while running or while a stop is pending.
        if (running) {
            captureButton.setResumeCapture(false, true);
        } else {
            captureButton.setResumeCapture(false, stopping);
        }
        refreshCaptureControls();
    }

    /**
     * Which controls show depends on whether a capture is on, on the settings and on the camera.
     */
    public void refreshCaptureControls() {
        if (captureButton == null) {
            return;
        }
        // Active when the local flag says so or the service is not idle, which covers the time
        // before the first state callback.
        boolean active = captureRunning || isCaptureActive();
        boolean screen = isScreenCaptureMode();
        Settings.UiSettings uiSettings = getSettings().getUiSettings();
        // During a capture the camera switch, gallery, settings, account and screen buttons hide;
        // the filter button hides in screen mode too.
        ViewUtils.visible(!active, flipButton, galleryButton, settingsButton, accountButton, screenButton);
        ViewUtils.visible(!active && !screen, filterButton);
        ViewUtils.visible(!screen, imageSettingsButton, photoButton);
        ViewUtils.visible(camera != null && camera.isZoomSupported() && !screen, zoomButton);
        // The zoom buttons, with more than one camera as the zoom settings offer them.
        ViewUtils.visible(camera != null && camera.isZoomSupported() && !screen && !getSession().isSingleCamera()
                && uiSettings.isShowZoomButtons(), zoom1Button, zoom2Button);
        ViewUtils.visible(active && getSettings().getUiSettings().isAllowReplay(), replayButton);
        ViewUtils.visible(active && !screen, secondaryPhotoCaptureControl);
        // The pause button shows through a capture: its own click is the only way to pause.
        ViewUtils.visible(active && isFeatureEnabled(PurchaseFragment.Feature.PAUSE_RECORD), additionalCaptureButton);
        // The drawing controls show only while the drawing layer takes touches.
        ViewUtils.visible(drawingView.isHandleTouch(), drawingButton, drawingColorIndicator);
        ViewUtils.visible(getSession().hasScheduledCapture(), captureDelayView);
        ViewUtils.visible(uiSettings.isMinimizeButtonVisible(), minimizeButtonLayout);
        ViewUtils.visible(!active && uiSettings.isChangeCameraFacing()
                && getSession().isHasFrontCamera(), changeCameraFacingButton);
        // The flip button needs an opened camera, except during screen capture.
        flipButton.setEnabled(cameraReady || screen);
        if (active) {
            // The selector list closes once a capture is on.
            ViewUtils.gone(cameraSelectorLayout);
        }
        attentionIndicatorView.updateIndicators(uiSettings.isDrawPhiGrid(), uiSettings.isAttentionIndicatorVisible(),
                uiSettings.isHorizonIndicatorVisible(), uiSettings.isSymmetryIndicatorVisible(),
                uiSettings.isAudioLevelIndicatorVisible(), uiSettings.isMovementIndicatorVisible(),
                uiSettings.isVerticalIndicatorVisible());
        attentionIndicatorView.setCaptureActive(active);
        // Each capture has its own audio encoder, which reports the levels once it is running.
        if (active && isServiceConnected()) {
            FilmItApp.getService().getVideoCaptureController().setAudioLevelListener(attentionIndicatorView);
        }
    }

    public void refreshState() {
        if (isServiceConnected() && captureButton != null) {
            VideoCaptureController.State state = FilmItApp.getService().getCaptureState();
            captureButton.update(state);
            // Any state but IDLE, starting and stopping included, counts as running here.
            captureRunning = state != VideoCaptureController.State.IDLE;
            captureMode = captureRunning ? 1 : 0;
        }
        refreshCaptureControls();
    }

    public View getReplayButton() {
        return replayButton;
    }

    @Override
    public void onCaptureSettingsConfigured(CaptureConfig config, boolean closeOldPort, boolean startPreview, boolean startCapture) {
        captureConfig = config;
        // A deleted selected destination hands null: the default config takes its place.
        if (captureConfig == null) {
            createDefaultCaptureConfig();
        }
        // Every new config gets the current orientation before it is saved.
        captureConfig.getVideo().setOrientation(getCameraOrientation());
        if (hasActivity()) {
            captureConfig.setExtraOutput(((com.software.illusions.unlimited.filmit.activity.VideoProductionActivity) getAttachedActivity()).getExtraOutput());
        }
        getSettings().getUiStreaming().setCaptureConfig(captureConfig);
        saveSettings();
        // startPreview decides whether the preview is rebuilt after the resolution change.
        changeCameraResolution(getResolution(), startPreview);
        // A capture starts only when none is active, through the same checks as a button press.
        if (startCapture && !isCaptureActive()) {
            onCaptureButtonClicked();
        }
    }

    @Override
    public void onOpenDestinationsList() {
        addChildFragment(CaptureDestinationFragment.newInstance().addRevealPoint(accountButton));
    }

    @Override
    public void onVideoCaptureDelay() {
        final FilmItApp.Session session = getSession();
        // Earlier steps are cleared, so only one countdown chain is pending.
        captureDelayHandler.removeCallbacksAndMessages(null);
        if (!isCaptureActive()) {
            // When idle, the start delay runs out before capture is pressed; zero or less means
            // nothing is scheduled. E.g. 5000 ms shows a 5 s countdown.
            long startDelay = session.getStartVideoCaptureDelay();
            if (startDelay <= 0) {
                return;
            }
            ViewUtils.visible(captureDelayView);
            captureDelayView.startCountdown(TimeUnit.MILLISECONDS.toSeconds(startDelay));
            captureDelayHandler.postDelayed(() -> {
                onCaptureButtonClicked();
                // After the start, a positive stop delay shows its progress and posts a
                // DeferredAction for its end; otherwise the schedule is cleared.
                long stopDelay = session.getStopVideoCaptureDelay();
                if (stopDelay > 0) {
                    captureDelayView.startProgress(TimeUnit.MILLISECONDS.toSeconds(stopDelay));
                    captureDelayHandler.postDelayed(new DeferredAction(1, this, 2, session), stopDelay);
                } else {
                    ViewUtils.gone(captureDelayView);
                    session.cancelDelayedVideoCapture();
                }
            }, startDelay);
        } else if (!isCaptureRunning()) {
            // Still starting or stopping: look again shortly.
            captureDelayHandler.postDelayed(new DeferredAction(1, this, 2, session), TimeUnit.SECONDS.toMillis(1));
        } else {
            // The stop time is reached: stop, then start over while repeats are left.
            stopRecording();
            // A count of 3 becomes 2 and another DeferredAction is posted 2 s after this stop; a
            // count of 1 becomes 0 and the schedule ends.
            int count = session.getCountVideoCaptureDelay() - 1;
            session.setCountVideoCaptureDelay(count);
            if (count > 0) {
                captureDelayHandler.postDelayed(new DeferredAction(1, this, 2, session), TimeUnit.SECONDS.toMillis(2));
            } else {
                captureDelayHandler.post(new DeferredAction(0, this, 2, session));
                session.cancelDelayedVideoCapture();
            }
        }
        // The countdown button's visibility follows the session's schedule.
        refreshCaptureControls();
    }

    @Override
    public void onVideoCaptureDelayCancel() {
        // Only countdown steps are dropped; an already running capture goes on.
        captureDelayHandler.removeCallbacksAndMessages(null);
        if (captureDelayView != null) {
            captureDelayView.cancel();
            ViewUtils.gone(captureDelayView);
        }
        getSession().cancelDelayedVideoCapture();
        refreshCaptureControls();
    }

    // endregion

    // region hints

    public SharedPreferences getHintPreferences() {
        return FilmItApp.getInstance().getSharedPreferences(HINTS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isHintSaved(int hint) {
        // Keys look like "hint2"; a hint never saved reads false.
        return getHintPreferences().getBoolean("hint" + hint, false);
    }

    public void saveHint(int hint) {
        getHintPreferences().edit().putBoolean("hint" + hint, true).apply();
    }

    public void completeHint(int hint) {
        // Saving first makes updateHint search after this hint, so the next unseen one shows.
        saveHint(hint);
        updateHint(hint);
    }

    /**
     * Shows the first hint after the given one that was not seen yet. Not while capturing.
     */
    public void updateHint(int hint) {
        if (rootView == null || isCaptureActive()) {
            return;
        }
        View[][] hints = getHints();
        // E.g. with hint 0 done and hint 1 saved earlier, hint 2 shows; past the last hint nothing
        // shows.
        for (int i = hint + 1; i < HINT_COUNT; i++) {
            if (!isHintSaved(i)) {
                ViewUtils.visible(hints[i][0], hints[i][1]);
                return;
            }
        }
    }

    /**
     * A tap on a hint bubble leaves the hint and opens what it is about.
     */
    public void onHintClicked(View view) {
        View[][] hints = getHints();
        for (int i = 0; i < HINT_COUNT; i++) {
            // Only a bubble in column 0 matches; any other view hides and saves nothing here.
            if (hints[i][0] == view) {
                ViewUtils.gone(hints[i][0], hints[i][1]);
                saveHint(i);
                break;
            }
        }
        // The first hint opens nothing.
        if (view == secondHintView) {
            overlaysButton.performClick();
        } else if (view == thirdHintView) {
            imageSettingsButton.performClick();
        } else if (view == fourthHintView) {
            accountButton.performClick();
        }
    }

    public View[][] getHints() {
        return new View[][]{
                {firstHintView, firstHintOverlay},
                {secondHintView, secondHintOverlay},
                {thirdHintView, thirdHintOverlay},
                {fourthHintView, fourthHintOverlay}};
    }

    // endregion

    // region listeners of child screens

    @Override
    public void onOverlayPositionViewVisibilityChanged(boolean visible) {
    }

    @Override
    public void onScenarioSelected() {
        // The selected scenarios are played from their first episode; the button steps on.
        if (getSession().getScenarios().hasScenario()) {
            // The lambda shows the next-step button whenever prepare calls it.
            getSession().getScenarios().prepare(promptView, () -> ViewUtils.visible(nextStepButton), mainThreadHandler, nextStepButton, null);
        } else {
            ViewUtils.gone(nextStepButton, promptView);
        }
        // Refreshes the controls for the new scenario state.
        updateUi();
    }

    @Override
    public void onVideoSettingsChangeCamera(Camera newCamera) {
        changeCamera(newCamera);
    }

    @Override
    public void onVideoSettingsChanged(HashMap<CaptureRequest.Key<?>, Object> changes) {
        if (isServiceConnected() && changes != null && !changes.isEmpty()) {
            FilmItApp.getService().getVideoCaptureController().updateSettings(changes);
        }
        // Filter 0 is handled as no filter here, so the camera's colour settings go to the preview
        // directly; with a filter they are left to it.
        if (getSettings().getFilter() == 0) {
            setColorTransformFromCamera();
        }
    }

    @Override
    public void onFilterChanged(int filterIndex) {
        if (previewRenderer != null) {
            previewRenderer.onFilterChanged(filterIndex);
        }
    }

    @Override
    public void onFiltersClosed() {
        updateUi();
    }

    @Override
    public void onZoomSettingsChanged() {
        updateUi();
    }

    // endregion

    // region capture controller

    @Override
    public void onCaptureStateChanged(VideoCaptureController.State state) {
        // Called from the controller; posted, so the views change on the main thread.
        mainThreadHandler.post(() -> {
            if (captureButton == null) {
                return;
            }
            captureButton.update(state);
            switch (state) {
                case CAPTURING:
                    captureRunning = true;
                    captureMode = 1;
                    refreshCaptureControls();
                    break;
                case IDLE:
                    // Only a capture seen running ends here, so a repeated IDLE is not counted
                    // twice.
                    if (captureRunning) {
                        new VideoProductionTask(this, 6).run();
                        restoreRingerMode();
                        getSession().setCapturePaused(false);
                        if (isScreenCaptureMode()) {
                            stopScreenCapture();
                        }
                        // E.g. the third finished recording posts the rate prompt 2 s later if the
                        // rating time stamp is still 0.
                        rateAppCounter++;
                        if (rateAppCounter >= RATE_APP_RECORDINGS && getSettings().getRateAppTimestamp() == 0) {
                            rateUsHandler.postDelayed(new RateAppTask(this, 0), TimeUnit.SECONDS.toMillis(2));
                        }
                    }
                    captureRunning = false;
                    refreshCaptureControls();
                    break;
                default:
                    refreshCaptureControls();
                    break;
            }
        });
    }

    @Override
    public void onSystemMessage(Bundle message) {
        mainThreadHandler.post(() -> {
            if (!hasActivity()) {
                return;
            }
            switch (message.getInt(SystemMessage.KEY_TYPE)) {
                case SystemMessage.MESSAGE_VIDEO_SAVED_TO_GALLERY:
                case SystemMessage.MESSAGE_SPLITTED_VIDEO_SAVED_TO_GALLERY: {
                    Uri uri = message.getParcelable(SystemMessage.KEY_VIDEO_URI);
                    // A missing uri shows the message without an open action.
                    Runnable open = uri == null ? null : new MediaUriTask(this, uri, 0);
                    showInfoMessage(ResourcesUtils.getString(R.string.video_saved_to_gallery), open);
                    break;
                }
                case SystemMessage.MESSAGE_EXTERNAL_VIDEO_CAPTURED: {
                    // The muxer wrote into the caller's uri, which the message does not carry.
                    new MediaUriTask(this, ((VideoProductionActivity) getAttachedActivity()).getExtraOutput(), 0).run();
                    break;
                }
                case SystemMessage.MESSAGE_NO_SPACE_ON_DISK:
                    showInfoMessage(ResourcesUtils.getString(R.string.message_no_free_space), null);
                    break;
                case SystemMessage.MESSAGE_NO_SPACE_FOR_BACKUP_ON_DISK:
                    showInfoMessage(ResourcesUtils.getString(R.string.message_no_free_space_for_backup), null);
                    break;
                case SystemMessage.MESSAGE_LOW_MEMORY_STOP:
                    showInfoMessage(ResourcesUtils.getString(R.string.failed_video_capture_stopped_because_of_low_memory), null);
                    break;
                case SystemMessage.MESSAGE_SLOW_NETWORK_WARNING:
                    showInfoMessage(ResourcesUtils.getString(R.string.slow_network_warning), null);
                    break;
                case SystemMessage.MESSAGE_SLOW_NETWORK_ERROR:
                    showInfoMessage(ResourcesUtils.getString(R.string.slow_network_error), null);
                    break;
                case SystemMessage.MESSAGE_MAX_CAPTURE_DURATION_REACHED:
                    showInfoMessage(ResourcesUtils.getString(R.string.max_capture_duration_reached), null);
                    break;
                case SystemMessage.MESSAGE_LOW_BATTERY_WARNING:
                    showInfoMessage(ResourcesUtils.getString(R.string.low_battery_warning), null);
                    break;
                case SystemMessage.MESSAGE_LOW_BATTERY_ERROR:
                    showInfoMessage(ResourcesUtils.getString(R.string.low_battery_error), null);
                    break;
                case SystemMessage.MESSAGE_SLOW_SDCARD_WARNING:
                    showInfoMessage(ResourcesUtils.getString(R.string.slow_sdcard_warning), null);
                    break;
                case SystemMessage.MESSAGE_SLOW_SDCARD_ERROR:
                    showInfoMessage(ResourcesUtils.getString(R.string.slow_sdcard_error), null);
                    break;
                // Message types not listed are ignored.
                default:
                    break;
            }
        });
    }

    @Override
    public void onExternalMicActivated() {
        mainThreadHandler.post(() -> showInfoMessage(ResourcesUtils.getString(R.string.external_mic_capture), null));
    }

    @Override
    public void onVideoEncoderSurfaceCreated(Surface inputSurface) {
        if (previewRenderer != null) {
            // The encoder's input surface joins the renderer's outputs under a fixed key, so the
            // renderer draws into it as well.
            previewRenderer.addSurface(PreviewRenderer.ENCODER_SURFACE, inputSurface, false);
        }
    }

    @Override
    public void onVideoEncoderSurfaceDestroyed() {
        if (previewRenderer != null) {
            previewRenderer.removeSurface(PreviewRenderer.ENCODER_SURFACE);
        }
    }

    @Override
    public void onReplayRequested(OverlayReplay overlay) {
        // Task 11 runs off the main thread with the replay overlay.
        FilmItApp.runAsync(new FragmentTask(11, this, overlay));
    }

    @Override
    public void onStoppedFromNotification() {
        // Shows a pending stop; the IDLE state then clears it.
        mainThreadHandler.post(() -> updateCaptureUi(false, true));
    }

    @Override
    public void onCaptureControllerError(Exception error) {
        mainThreadHandler.post(() -> {
            // Both false: the UI drops to idle at once, with no stop pending.
            updateCaptureUi(false, false);
            if (hasActivity()) {
                handleError(error);
            }
        });
    }

    @Override
    public void onCameraOpened(String logicalId) {
        mainThreadHandler.post(() -> {
            cameraReady = true;
            FirebaseCrashlytics.getInstance().log("Camera opened " + logicalId);
            int filter = getSettings().getFilter();
            Camera.ImageSettings imageSettings = camera == null ? null : camera.getImageSettings();
            // Preference order: a chosen filter, else the camera's LUT when the renderer has none
            // loaded, else the colour transform.
            if (filter != 0 && previewRenderer != null) {
                previewRenderer.onFilterChanged(filter);
            } else if (imageSettings != null && imageSettings.getLut() != null
                    && previewRenderer != null && previewRenderer.lutProgram == null) {
                previewRenderer.onLutChanged(imageSettings.getLut().getUri());
            } else {
                setColorTransformFromCamera();
            }
            // Two steps: hide the blurred still with its fade, then drop it once faded.
            new VideoProductionTask(this, 4).run();
            refreshCaptureControls();
            // Listeners hear of the camera after the fragment's own state is set.
            for (VideoFrameCapture.Listener listener : cameraListeners) {
                listener.onCameraOpened(logicalId);
            }
            // The widget or the camera key asked for a capture when the activity started.
            if (hasActivity() && ((VideoProductionActivity) getAttachedActivity()).isStartCapture()) {
                ((VideoProductionActivity) getAttachedActivity()).setStartCapture(false);
                onCaptureButtonClicked();
            }
        });
    }

    @Override
    public void onCameraClosed(String logicalId) {
        mainThreadHandler.post(() -> {
            cameraReady = false;
            refreshCaptureControls();
            for (VideoFrameCapture.Listener listener : cameraListeners) {
                listener.onCameraClosed(logicalId);
            }
        });
    }

    @Override
    public void onCameraError(Exception ex) {
        mainThreadHandler.post(() -> {
            cameraReady = false;
            for (VideoFrameCapture.Listener listener : cameraListeners) {
                listener.onCameraError(ex);
            }
        });
    }

    @Override
    public void onCameraSettingsUpdated(Camera.ImageSettings cameraSettings) {
        mainThreadHandler.post(() -> {
            for (VideoFrameCapture.Listener listener : cameraListeners) {
                listener.onCameraSettingsUpdated(cameraSettings);
            }
        });
    }

    @Override
    public void onCameraMeteringChanged(VideoFrameCapture.MeteringType meteringType, String id, boolean success) {
        mainThreadHandler.post(() -> {
            for (VideoFrameCapture.Listener listener : cameraListeners) {
                listener.onCameraMeteringChanged(meteringType, id, success);
            }
        });
    }

    @Override
    public void onCameraReopen(Camera reopened) {
        mainThreadHandler.post(() -> {
            // The controller's reopened camera replaces the fragment's own before listeners are
            // told.
            camera = reopened;
            for (VideoFrameCapture.Listener listener : cameraListeners) {
                listener.onCameraReopen(reopened);
            }
        });
    }

    // endregion
}
