/*
 * Builds a per-camera model from camera2 CameraCharacteristics and serves it to settings and
 * capture code. The constructor reads everything once: preview sizes become sorted resolution
 * lists with a maximum fps each, and it also reads target fps ranges, sensor and lens geometry and
 * capability flags. It builds six fixed tone-curve presets and mode tables that map camera2 mode
 * constants to names from string arrays. Selector helpers turn those tables into UI lists and map
 * a list position back to a constant through its name. State set after construction
 * (imageSettings, resolution, fpsRange, zoom, physicalId) feeds the exposure, focus, zoom and
 * metering conversions, which combine it with ranges and sensorRect filled by the constructor.
 */
package com.software.illusions.unlimited.filmit.model;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.camera2.params.TonemapCurve;
import android.media.MediaCodec;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import unnamed.CameraLog;
import unnamed.Interpolator2;
import unnamed.StreamUseCasePredicate;

/**
 * Instances compare by id, plus physicalId when both are physical cameras, and hashCode follows
 * the same split, so a logical camera and one of its physical cameras with the same id are
 * distinct keys in hashed collections.
 */
public class Camera {
    public static final String TAG = Camera.class.getSimpleName();
    public static final String DEFAULT_CAMERA_ID = "0";
    /**
     * Identifier of a screen source: isZoomSupported returns false for it, getLensType reports
     * SCREEN, and getCamerasSelectorList leaves such entries out because isScreen compares the
     * same literal.
     */
    public static final String ID_SCREEN_CAPTURE = "screen";

    /**
     * Scale of the manual-focus widget: getFocusDistanceByValue maps FOCUS_MAX to distance 0 and
     * value 0 to minFocusDistance, linearly in between.
     */
    public static final int FOCUS_INFINITY = 0;
    public static final int FOCUS_MAX = 100;

    public static final int MANUAL_FOCUS_STEP = 1;
    public static final int EV_STEP = 1;
    public static final int ISO_STEP = 50;

    public static final float FOCAL_LENGTH_35MM = 35;
    public static final int ZOOM_PRECISION = 3;
    public static final float ZOOM_STEP = 0.001f;
    public static final float ZOOM_STEP_STICK = 0.05f;
    public static final Range<Float> EV_RANGE = new Range<>(-2f, 2f);
    public static final float ZOOM_NORMAL = 1f;
    public static final float ZOOM_WIDE = 0.6f;
    public static final float ZOOM_MIN = 1f;
    public static final float ZOOM_2X = 2f;
    /**
     * Upper zoom that getMaxZoom reports when the camera cannot crop-zoom itself and no zoomRange
     * applies.
     */
    public static final float ZOOM_OPENGL_MAX = 4f;
    /**
     * Bounds of the linear map in getColorTemperatureKelvin: normalized 0 gives 2000 and 1 gives
     * 7999.
     */
    public static final int COLOR_TEMP_MIN = 2000;
    public static final int COLOR_TEMP_MAX = 7999;
    public static final int COLOR_TEMPERATURE_MIN = 0;
    public static final int COLOR_TEMPERATURE_MAX = 100;
    public static final int COLOR_TEMPERATURE_STEP = 1;
    public static final float BRIGHTNESS_MIN = 0;
    public static final float BRIGHTNESS_MAX = 1;
    public static final float BRIGHTNESS_DEFAULT = 0.5f;
    public static final float BRIGHTNESS_STEP = 0.01f;
    public static final float CONTRAST_MIN = 0;
    public static final float CONTRAST_MAX = 1;
    public static final float CONTRAST_DEFAULT = 0.5f;
    public static final float CONTRAST_STEP = 0.01f;
    public static final float SATURATION_MIN = 0;
    public static final float SATURATION_MAX = 1;
    public static final float SATURATION_DEFAULT = 0.5f;
    public static final float SATURATION_STEP = 0.01f;
    public static final float EXPOSURE_MIN = 0;
    public static final float EXPOSURE_MAX = 1;
    public static final float EXPOSURE_DEFAULT = 0.5f;
    public static final float EXPOSURE_STEP = 0.01f;
    public static final float ZOOM_PRESET_DEFAULT = ZOOM_2X;
    public static final float GAMMA_MIN = 0F;
    public static final float GAMMA_MAX = 5F;
    public static final float GAMMA_DEFAULT = 1.0f;
    public static final float GAMMA_STEP = 0.01f;
    public static final float VIBRANCE_MIN = -1F;
    public static final float VIBRANCE_MAX = 1F;
    public static final float VIBRANCE_DEFAULT = 0;
    public static final float VIBRANCE_STEP = 0.01f;
    public static final float ZOOM_ANIM_DURATION_MIN = 0;
    public static final float ZOOM_ANIM_DURATION_MAX = 1f;
    public static final float ZOOM_ANIM_DURATION_DEFAULT = 0.2f;
    public static final float ZOOM_ANIM_DURATION_STEP = 0.1f;
    public static final int ZOOM_ANIMATOR_DEFAULT = 0;
    /**
     * Marker compared in isPhysicalCamera; a physicalId equal to it does not make the camera count
     * as physical.
     */
    public static final String NO_PHYSICAL_ID = "";

    /**
     * Identifier passed to the constructor; equals, hashCode and getSettingsKey are built from it,
     * with physicalId added for physical cameras.
     */
    public String id;
    /**
     * Never set by the constructor, only through setPhysicalId; when non-empty it is appended to
     * id in getSettingsKey, e.g. id "2" and physicalId "5" give the key "25".
     */
    public String physicalId;
    public String name;
    /**
     * Null until setImageSettings; several methods guard against null, but getExposureTime,
     * getFrameDuration, getFocusDistanceForWidget and getColorTemperatureForWidget dereference it
     * directly, so call them only after it is set.
     */
    public ImageSettings imageSettings;
    public ImageSettings defaultImageSettings;
    /**
     * Sensor orientation in degrees from SENSOR_ORIENTATION; stays 0 when the key is missing, and
     * that case is logged.
     */
    public int nativeCameraOrientation;
    /**
     * True for the LEGACY and LIMITED hardware levels, and also when the level key is absent,
     * because hardwareLevel then keeps 0, the value of LIMITED.
     */
    public boolean legacyLocked;
    /**
     * Set when the MANUAL_SENSOR capability is listed; it gates reading exposureTimeRange,
     * maxFrameDuration and minFocusDistance, and isManualFocusSupported returns it as well.
     */
    public boolean manualSensor;
    /**
     * True when the minimum focus distance is null or 0; isFocusChangeSupported and
     * isProModeActive test it.
     */
    public boolean fixedLens;
    public boolean infraredCamera;
    /**
     * Explicit override for getLensType; while null the type is derived from focalLengthIn35mm.
     */
    public LensType lensType;

    //lens specs
    public float zoom;
    /**
     * 35mm equivalent of the last listed focal length; 0 when focal lengths or physical sensor
     * size are missing, which isFocalLengthKnown reports as unknown.
     */
    public float focalLengthIn35mm;
    /**
     * Field of view in degrees from the first listed focal length and the physical sensor width
     * and height; both stay 0 without those keys.
     */
    public float horizontalAngle;
    public float verticalAngle;
    /**
     * May be null when the characteristics omit the key; getAperture returns it as is.
     */
    public float[] apertures;
    public boolean externalCamera;
    public float minFocusDistance;

    /**
     * Set when any advertised fps range has a lower bound above 1000; such ranges are stored
     * divided by 1000 and getFpsRange multiplies the current one back.
     */
    public boolean oldStyleFpsRange;
    /**
     * Default target range in frames per second, chosen by the constructor and replaceable through
     * setFpsRange; getMaxExposureTime and getFpsUi read its upper bound.
     */
    public Range<Integer> fpsRange;
    /**
     * Holds only fixed ranges (lower equals upper), or the single default range when none is
     * fixed; multiCameraFpsRanges is filled identically at construction and getSupportedFpsRanges
     * picks one of the two by its simpleMode flag.
     */
    public final ArrayList<Range<Integer>> fpsRanges = new ArrayList<>();
    public final ArrayList<Range<Integer>> multiCameraFpsRanges = new ArrayList<>();
    /**
     * Both lists start with the same Resolution objects from the constructor; setResolutions
     * replaces each with a new list copied from its argument. Both are null when the
     * characteristics or the stream map are missing.
     */
    public ArrayList<CaptureConfig.Resolution> resolutions;
    public ArrayList<CaptureConfig.Resolution> multiCameraResolutions;
    /**
     * Chosen capture size set through setResolution; both getFrameDuration overloads divide by its
     * maximum fps, so it must be set before they are called.
     */
    public CaptureConfig.Resolution resolution;

    //camera functions
    public boolean logicalMultiCamera;
    public boolean frontFacing;
    public boolean flashAvailable;
    public boolean flashEnabled;
    public boolean exposureLockAvailable;
    public boolean wbLockAvailable;
    /**
     * Raw INFO_SUPPORTED_HARDWARE_LEVEL value; isHardwareLevelFull compares it to FULL.
     */
    public int hardwareLevel;

    //modes
    public final ArrayMap<Integer, String> opticalStabilizationModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> videoStabilizationModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> awbModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> exposureModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> antiBandingModes = new ArrayMap<>();
    public final ArrayList<TonemapPreset> tonemapPresets = new ArrayList<>();
    public final ArrayMap<Integer, String> effects = new ArrayMap<>();
    public final ArrayMap<Integer, String> scenes = new ArrayMap<>();
    public final ArrayMap<Integer, String> focusModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> stabilizationModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> edgeModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> shadingModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> tonemapModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> colorCorrectionAberrationModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> hotPixelModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> noiseReductionModes = new ArrayMap<>();
    public final ArrayMap<Integer, String> distortionCorrectionModes = new ArrayMap<>();

    //metering
    public Rect sensorRect;
    /**
     * Each metering flag needs at least one region of its type and a non-null sensorRect, since
     * regions are placed in sensor coordinates by getZoomRect; the setters below let callers
     * override the flag.
     */
    public boolean meteringAfSupported;
    public boolean meteringAeSupported;
    public boolean meteringWbSupported;

    //zoom
    public Float controlZoomRatio = 1f;
    /**
     * Defaults to 1 when the key is missing, which makes isCameraZoomSupported return false.
     */
    public float maxDigitalZoom;
    /**
     * Read only on API 30 and above, otherwise null; getMaxZoom and getMinZoom use it for logical
     * multi-cameras with continuous zoom.
     */
    public Range<Float> zoomRange;

    //exposure
    public float evStep;
    /**
     * Raw AE compensation range in steps; isEvCorrectionSupported needs it non-null with a
     * positive span.
     */
    public Range<Integer> evRange;
    public Range<Integer> isoRange;
    public Range<Long> exposureTimeRange;
    /**
     * Read only for manual-sensor cameras; null here makes isFrameDurationSupported false.
     */
    public Long maxFrameDuration;

    //Logical multi-camera
    public final ArrayList<String> physicalCameraIds = new ArrayList<>();

    //dynamic range
    public boolean tenBitProfileSupported;
    public boolean hlg10Supported;
    /**
     * Null unless the 10-bit capability is listed on API 33 or above and profiles are reported;
     * holds only profile values from 2 to 8.
     */
    public ArrayList<Long> dynamicRangeProfiles;

    /**
     * Null below API 33 or when the key is missing; isStreamUseCasesSupported tests this.
     */
    public long[] streamUseCases;

    /**
     * With null characteristics only id is set: the mode tables and fps lists stay empty and
     * resolutions, ranges and sensorRect stay null, so most queries answer empty or false.
     * Otherwise optional keys are checked before unboxing, and failures inside sub-steps are sent
     * to Crashlytics and swallowed so construction still completes.
     */
    public Camera(String id, CameraCharacteristics cameraCharacteristics) {
        this.id = id;
        if (cameraCharacteristics == null) {
            return;
        }
        // The key is read twice so the null check comes before unboxing.
        if (cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) != null) {
            hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        }
        legacyLocked = hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY || hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;

        Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        frontFacing = facing != null && (facing == CameraCharacteristics.LENS_FACING_FRONT);
        // LENS_FACING_EXTERNAL exists only from API 23, hence the gate; below it externalCamera
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            externalCamera = facing != null && (facing == CameraCharacteristics.LENS_FACING_EXTERNAL);
        }
        Integer colorFilter = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        // Both monochrome and near-infrared sensors count as infrared; the constants need API 29.
        if (colorFilter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            infraredCamera = colorFilter == CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO || colorFilter == CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR;
        }
        apertures = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        if (cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) != null) {
            nativeCameraOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } else {
            CameraLog.logMessage("CameraCharacteristics.SENSOR_ORIENTATION NULL", FirebaseCrashlytics.getInstance());
        }
        Boolean flashInfo = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        flashAvailable = flashInfo != null && flashInfo;

        StreamConfigurationMap configurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (configurationMap != null) {
            Size[] previewSizes = null;
            // Preview sizes are searched in order SurfaceTexture, MediaCodec, YUV_420_888, JPEG,
            // then the format with the most sizes; each step runs only while the list is still
            // null or empty.
            if (StreamConfigurationMap.isOutputSupportedFor(SurfaceTexture.class)) {
                FirebaseCrashlytics.getInstance().log("ImageFormat.SurfaceTexture");
                previewSizes = configurationMap.getOutputSizes(SurfaceTexture.class);
            }
            if ((previewSizes == null || previewSizes.length <= 0) && StreamConfigurationMap.isOutputSupportedFor(MediaCodec.class)) {
                FirebaseCrashlytics.getInstance().log("ImageFormat.MediaCodec");
                previewSizes = configurationMap.getOutputSizes(MediaCodec.class);

            }
            if ((previewSizes == null || previewSizes.length <= 0) && configurationMap.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
                FirebaseCrashlytics.getInstance().log("ImageFormat.YUV_420_888");
                previewSizes = configurationMap.getOutputSizes(ImageFormat.YUV_420_888);
            }
            // Within the JPEG step MediaCodec sizes are asked for again first, and JPEG sizes are
            // used only when that yields none; the log line records which source won.
            if ((previewSizes == null || previewSizes.length <= 0) && configurationMap.isOutputSupportedFor(ImageFormat.JPEG)) {
                previewSizes = configurationMap.getOutputSizes(MediaCodec.class);
                if (previewSizes == null || previewSizes.length == 0) {
                    FirebaseCrashlytics.getInstance().log("ImageFormat.JPEG");
                    previewSizes = configurationMap.getOutputSizes(ImageFormat.JPEG);
                } else {
                    FirebaseCrashlytics.getInstance().log("ImageFormat.MediaCodec");
                }

            }
            if ((previewSizes == null || previewSizes.length <= 0)) {
                // fall back to the output format that offers the most sizes
                int[] formats = configurationMap.getOutputFormats();
                if (formats.length > 0) {
                    // Example: formats offering 5, 12 and 12 sizes give index 1, because the
                    // strict comparison keeps the first maximum.
                    int index = 0;
                    int maxSizeLength = 0;
                    for (int i = 0; i < formats.length; i++) {
                        Size[] sizes = configurationMap.getOutputSizes(formats[i]);
                        if (sizes.length > maxSizeLength) {
                            index = i;
                            maxSizeLength = sizes.length;
                        }
                    }
                    previewSizes = configurationMap.getOutputSizes(formats[index]);
                    FirebaseCrashlytics.getInstance().log("ImageFormat.INDEX " + formats[index]);
                }
            }
            resolutions = new ArrayList<>();
            multiCameraResolutions = new ArrayList<>();
            for (Size size : previewSizes) {
                // Minimum frame duration in nanoseconds, from SurfaceTexture first and from
                // MediaCodec only if that left 0; each query has its own try so a failure in one
                // does not skip the other.
                long frameDuration = 0;
                try {
                    if (StreamConfigurationMap.isOutputSupportedFor(SurfaceTexture.class)) {
                        frameDuration = configurationMap.getOutputMinFrameDuration(SurfaceTexture.class, size);
                    }
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                try {
                    if (frameDuration == 0 && StreamConfigurationMap.isOutputSupportedFor(MediaCodec.class)) {
                        frameDuration = configurationMap.getOutputMinFrameDuration(MediaCodec.class, size);
                    }
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

                // Example: a minimum frame duration of 33,333,333 ns gives 1,000,000,000 /
                // 33,333,333 = 30 fps; a duration of 0 falls back to 30.
                int maxFps = frameDuration > 0 ? (int) (TimeUnit.SECONDS.toNanos(1) / frameDuration) : 30;
                // The same Resolution object goes into both lists, so a change to one entry shows
                // in both.
                CaptureConfig.Resolution data1 = new CaptureConfig.Resolution(size.getWidth(), size.getHeight(), maxFps);
                resolutions.add(data1);
                multiCameraResolutions.add(data1);
            }
            try {
                // The comparator is shared by both lists; if sorting throws, the lists keep the
                // order the stream map returned.
                ResolutionComparator comparator = new ResolutionComparator();
                Collections.sort(resolutions, comparator);
                Collections.sort(multiCameraResolutions, comparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Picks the narrowest range that contains 30 fps as the default and collects fixed-rate
        // ranges. Example: [15,30], [30,30], [24,60] give diffs 15 and 0 for the first two, so
        // [30,30] becomes fpsRange and is also the only fixed range added.
        Range<Integer>[] fps = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fps != null && fps.length > 0) {
            int minDiff = Integer.MAX_VALUE;
            int index = 0;
            for (int i = 0; i < fps.length; i++) {
                Range<Integer> range = fps[i];
                // Example: [15000, 30000] is scaled to [15, 30] for the tests below; the original
                // array entry stays unscaled.
                if (range.getLower() > 1000) {
                    oldStyleFpsRange = true;
                    FirebaseCrashlytics.getInstance().log("OLD_STYLE_FPS");
                    range = new Range<>(range.getLower() / 1000, range.getUpper() / 1000);
                }
                if (range.getLower() <= 30 && range.getUpper() >= 30) {
                    int diff = range.getUpper() - range.getLower();
                    if (diff < minDiff) {
                        minDiff = diff;
                        index = i;
                    }
                }
                if (range.getLower().equals(range.getUpper())) {
                    fpsRanges.add(range);
                    multiCameraFpsRanges.add(range);
                }
            }
            // Taken from the raw array, so it is scaled again below; if no range contains 30,
            // index stays 0 and the first advertised range is used.
            fpsRange = fps[index];
            if (fpsRange.getLower() > 1000) {
                oldStyleFpsRange = true;
                fpsRange = new Range<>(fpsRange.getLower() / 1000, fpsRange.getUpper() / 1000);
            }
            // Guarantees at least one selectable range when the camera advertises no fixed rate.
            if (multiCameraFpsRanges.isEmpty()) {
                fpsRanges.add(fpsRange);
                multiCameraFpsRanges.add(fpsRange);
            }
        }
        // Without the active array size the full pixel array is used as the sensor rectangle; if
        // that key is missing too the exception is recorded and sensorRect stays null, disabling
        // metering and crop zoom.
        sensorRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensorRect == null) {
            try {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Null sensor rect"));
                Size sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                sensorRect = new Rect(0, 0, sensorSize.getWidth(), sensorSize.getHeight());
            } catch (Exception e) {
                CameraLog.recordException(e);
            }
        }

        float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        focalLengthIn35mm = 0;
        if (focalLengths != null) {
            SizeF sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            if (sensorSize != null) {
                // Example: sensor width 6.4 mm and focal length 4.7 mm give 2 * atan(6.4 / 9.4) =
                // about 68.5 degrees.
                horizontalAngle = (float) Math.toDegrees(2 * Math.atan(sensorSize.getWidth() / (2 * focalLengths[0])));
                verticalAngle = (float) Math.toDegrees(2 * Math.atan(sensorSize.getHeight() / (2 * focalLengths[0])));
                // Each pass overwrites the value, so the last focal length wins; example: 4.7 * 36
                // / 6.4 = about 26.4.
                for (float length : focalLengths) {
                    focalLengthIn35mm = length * 36 / sensorSize.getWidth();
                }
            }
        }
        if (cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) != null) {
            maxDigitalZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        } else {
            maxDigitalZoom = 1f;
        }
        zoom = 1;
        // CONTROL_ZOOM_RATIO_RANGE exists only from API 30.
        if (Build.VERSION.SDK_INT >= 30) {
            zoomRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
        }
        if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) != null) {
            meteringAfSupported = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0 && sensorRect != null;
        }
        if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) != null) {
            meteringAeSupported = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0 && sensorRect != null;
        }
        if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) != null) {
            meteringWbSupported = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) > 0 && sensorRect != null;

        }

        Float minimumFocus = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        fixedLens = minimumFocus == null || minimumFocus == 0;

        // Each name array is indexed by the camera2 mode constant, so the table maps constant to
        // display name.
        fillModeMap(ResourcesUtils.getStringArray(R.array.white_balance_modes), cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES), awbModes);
        fillModeMap(ResourcesUtils.getStringArray(R.array.exposure_modes), cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES), exposureModes);
        fillModeMap(ResourcesUtils.getStringArray(R.array.anti_banding_modes), cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES), antiBandingModes);
        fillModeMap(ResourcesUtils.getStringArray(R.array.effects), cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS), effects);
        int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities != null) {
            try {
                // Capabilities are scanned once; logical multi-camera and 10-bit support also pull
                // extra data when the API level allows it.
                for (int i : capabilities) {
                    if (i == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) {
                        manualSensor = true;
                    } else if (i == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) {
                        DebugUtils.log(this, "LOGICAL_MULTI_CAMERA");
                        logicalMultiCamera = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // getPhysicalCameraIds needs API 28; below it the list stays empty
                            // while logicalMultiCamera is still set.
                            physicalCameraIds.addAll(cameraCharacteristics.getPhysicalCameraIds());
                        }
                    } else if (i == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT) {
                        DebugUtils.log(this, "REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT");
                        FirebaseCrashlytics.getInstance().log("REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT");
                        tenBitProfileSupported = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            DynamicRangeProfiles dynamicRangeProfiles = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES);
                            if (dynamicRangeProfiles != null) {
                                Set<Long> profiles = dynamicRangeProfiles.getSupportedProfiles();
                                hlg10Supported = profiles.contains(DynamicRangeProfiles.HLG10);
                                this.dynamicRangeProfiles = new ArrayList<>();
                                for (Long p : profiles) {
                                    // The DynamicRangeProfiles constants are bit values: this
                                    // keeps HLG10, HDR10 and HDR10_PLUS and drops STANDARD and the
                                    // larger Dolby Vision values.
                                    if (p > 1L && p <= 8L) {
                                        this.dynamicRangeProfiles.add(p);
                                    }
                                }
                                FirebaseCrashlytics.getInstance().log("HLG10");
                                DebugUtils.log(this, "HDR supported");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CameraLog.recordException(e);
            }
        }

        isoRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        // Exposure time, maximum frame duration and minimum focus distance are read only for
        // manual-sensor cameras, so on other cameras isExposureTimeSupported and
        // isFrameDurationSupported are false and getMinFocusDistance returns 0.
        if (manualSensor) {
            exposureTimeRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            maxFrameDuration = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
            Float min = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            if (min != null) {
                minFocusDistance = min;
            }
        }
        evRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) != null) {
            // The step arrives as a Rational and is kept as a float.
            evStep = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
        }

        Integer maxTonemapCurvePoints = cameraCharacteristics.get(CameraCharacteristics.TONEMAP_MAX_CURVE_POINTS);
        if (maxTonemapCurvePoints != null) {
            DebugUtils.log(this, "" + maxTonemapCurvePoints);
        }

        // Tone curves are interleaved (x, y) pairs from (0,0) to (1,1), the layout TonemapCurve
        // takes; every preset uses the same curve for red, green and blue. This one has four
        // points and is first in the list.
        float[] manualCurvePoints = new float[]{0, 0, 0.3333f, 0.6069f, 0.6667f, 0.8317f, 1, 1};
        float[][] manualCurva = new float[][]{manualCurvePoints, manualCurvePoints, manualCurvePoints};
        tonemapPresets.add(new TonemapPreset(ResourcesUtils.getString(R.string.manual), manualCurva));
        // A fixed 16-point table given as (x, y) pairs.
        float[] srgbCurvePoints = new float[]{0.0000f, 0.0000f, 0.0667f, 0.2864f, 0.1333f, 0.4007f, 0.2000f, 0.4845f,
                0.2667f, 0.5532f, 0.3333f, 0.6125f, 0.4000f, 0.6652f, 0.4667f, 0.7130f,
                0.5333f, 0.7569f, 0.6000f, 0.7977f, 0.6667f, 0.8360f, 0.7333f, 0.8721f,
                0.8000f, 0.9063f, 0.8667f, 0.9389f, 0.9333f, 0.9701f, 1.0000f, 1.0000f};
        manualCurva = new float[][]{srgbCurvePoints, srgbCurvePoints, srgbCurvePoints};
        tonemapPresets.add(new TonemapPreset(ResourcesUtils.getString(R.string.curve_srgb), manualCurva));
        float[] power2CurvePoints = new float[]{0.0000f, 0.0000f, 0.0667f, 0.2920f, 0.1333f, 0.4002f, 0.2000f, 0.4812f,
                0.2667f, 0.5484f, 0.3333f, 0.6069f, 0.4000f, 0.6594f, 0.4667f, 0.7072f,
                0.5333f, 0.7515f, 0.6000f, 0.7928f, 0.6667f, 0.8317f, 0.7333f, 0.8685f,
                0.8000f, 0.9035f, 0.8667f, 0.9370f, 0.9333f, 0.9691f, 1.0000f, 1.0000f};
        manualCurva = new float[][]{power2CurvePoints, power2CurvePoints, power2CurvePoints};
        tonemapPresets.add(new TonemapPreset(ResourcesUtils.getString(R.string.curve_power2), manualCurva));
        //Rec. 709
        float[] rec709PosX = new float[]{0.0000f, 0.0667f, 0.1333f, 0.2000f, 0.2667f, 0.3333f, 0.4000f, 0.4667f,
                0.5333f, 0.6000f, 0.6667f, 0.7333f, 0.8000f, 0.8667f, 0.9333f, 1.0000f};
        // Despite its name, this array holds interleaved (x, y) pairs, twice as long as
        // rec709PosX.
        float[] rec709PosY = new float[rec709PosX.length * 2];
        for (int i = 0, j = 0; i < rec709PosX.length; i++) {
            float x = rec709PosX[i];
            // Linear below 0.018, a power curve above; example: x = 0.5333 gives 1.099 *
            // 0.5333^0.45 - 0.099 = about 0.729. Of the listed x values only 0 takes the linear
            // branch.
            float y = x < 0.018f ? 4.5f * x : (float) (1.099 * Math.pow(x, 0.45) - 0.099);
            rec709PosY[j++] = x;
            rec709PosY[j++] = y;
        }
        tonemapPresets.add(new TonemapPreset(ResourcesUtils.getString(R.string.curve_rec709), new float[][]{rec709PosY, rec709PosY, rec709PosY}));
        float[] logArray = new float[32];
        for (int j = 0; j < 16; j++) {
            // Sixteen evenly spaced x values from 0 to 1, with y = ln(1 + 75x) / ln(76); example:
            // x = 1/3 gives ln 26 / ln 76 = about 0.752, and the ends map to 0 and 1.
            float a = (float) j / (16 - 1);
            logArray[j * 2] = a;
            logArray[j * 2 + 1] = (float) (Math.log1p(75 * a) / Math.log1p(75));
        }
        tonemapPresets.add(new TonemapPreset(ResourcesUtils.getString(R.string.curve_log), new float[][]{logArray, logArray, logArray}));
        // A fixed 16-point table given as (x, y) pairs.
        float[] hlgArray = new float[]{0.0000f, 0.0000f, 0.0100f, 0.1111f, 0.0200f, 0.2000f, 0.0400f, 0.3000f,
                0.0700f, 0.4000f, 0.1000f, 0.5000f, 0.1500f, 0.6000f, 0.2000f, 0.7000f,
                0.2600f, 0.7600f, 0.3200f, 0.8000f, 0.4000f, 0.8400f, 0.4800f, 0.8700f,
                0.6000f, 0.9000f, 0.6800f, 0.9200f, 0.8000f, 0.9501f, 1.0000f, 1.0000f};
        tonemapPresets.add(new TonemapPreset(ResourcesUtils.getString(R.string.curve_hlg), new float[][]{hlgArray, hlgArray, hlgArray}));

        int[] optical = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        fillModeMap(ResourcesUtils.getStringArray(R.array.advanced_modes), optical, opticalStabilizationModes);
        int[] videoStabilization = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        fillModeMap(ResourcesUtils.getStringArray(R.array.advanced_modes), videoStabilization, videoStabilizationModes);

        // Derived modes keyed by StabilizationMode ordinal: FAST_MOVEMENT needs video
        // stabilization ON, SLOW_MOVEMENT needs optical stabilization ON, and STATIC is added only
        // when at least one of them is present.
        if (isEisSupported()) {
            stabilizationModes.put(StabilizationMode.FAST_MOVEMENT.ordinal(), getStabilizationModeName(StabilizationMode.FAST_MOVEMENT.ordinal()));
        }
        if (isOisSupported()) {
            stabilizationModes.put(StabilizationMode.SLOW_MOVEMENT.ordinal(), getStabilizationModeName(StabilizationMode.SLOW_MOVEMENT.ordinal()));
        }
        if (!stabilizationModes.isEmpty()) {
            stabilizationModes.put(StabilizationMode.STATIC.ordinal(), getStabilizationModeName(StabilizationMode.STATIC.ordinal()));
        }
        int[] focusModesArray = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        fillModeMap(ResourcesUtils.getStringArray(R.array.focus_modes), focusModesArray, focusModes);

        // Lock availability keys exist only from API 23; below it both lock flags stay false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean exposureLockAvailable = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
            this.exposureLockAvailable = exposureLockAvailable != null && exposureLockAvailable;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean awbLockAvailable = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
            wbLockAvailable = awbLockAvailable != null && awbLockAvailable;
        }
        // One name array serves all advanced-mode tables, since all of them index it by mode
        // constant.
        ArrayList<String> advancedModes = ResourcesUtils.getStringArray(R.array.advanced_modes);
        fillModeMap(advancedModes, cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES), edgeModes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillModeMap(advancedModes, cameraCharacteristics.get(CameraCharacteristics.SHADING_AVAILABLE_MODES), shadingModes);
        }
        fillModeMap(advancedModes, cameraCharacteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES), tonemapModes);
        fillModeMap(advancedModes, cameraCharacteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES), colorCorrectionAberrationModes);
        fillModeMap(advancedModes, cameraCharacteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES), hotPixelModes);
        fillModeMap(advancedModes, cameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES), noiseReductionModes);
        // Distortion correction modes exist only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            fillModeMap(advancedModes, cameraCharacteristics.get(CameraCharacteristics.DISTORTION_CORRECTION_AVAILABLE_MODES), distortionCorrectionModes);
        }
        streamUseCases = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES) : null;

        zoom = 1;
    }

    /**
     * Adds an entry for each mode whose value is a valid index into parentNames; example: modes
     * {0, 1, 3} with three names map 0 and 1 and drop 3. A null modes array leaves the map
     * untouched, and any exception is recorded and stops the loop.
     */
    public static void fillModeMap(ArrayList<String> parentNames, int[] modes, ArrayMap<Integer, String> m) {
        if (modes != null) {
            try {
                for (int mode : modes) {
                    if (mode < parentNames.size()) {
                        m.put(mode, parentNames.get(mode));
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("parseAdvancedModes Error"));
                e.printStackTrace();
            }
        }
    }

    /**
     * Deep-copies channels 0 to 2 into fresh arrays, so the input must hold at least three
     * non-null channels; null input returns null.
     */
    public static float[][] copyChannels(float[][] channels) {
        if (channels == null) {
            return null;
        }
        float[][] copy = new float[channels.length][];
        for (int i = 0; i <= 2; i++) {
            copy[i] = new float[channels[i].length];
            System.arraycopy(channels[i], 0, copy[i], 0, channels[i].length);
        }
        return copy;
    }

    public boolean isExternalCamera() {
        return externalCamera;
    }

    /**
     * OIS counts as supported only when the ON mode is listed.
     */
    public boolean isOisSupported() {
        return opticalStabilizationModes.containsKey(CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON);
    }

    public boolean isManualSensor() {
        return manualSensor;
    }

    public boolean isIsoChangeSupported() {
        return isoRange != null;
    }

    /**
     * Maps the focus distance onto 0..FOCUS_MAX inverted; example: minFocusDistance 10 and
     * distance 2.5 give 100 - 25 = 75.
     */
    public int getFocusDistanceForWidget() {
        return FOCUS_MAX - (int) (imageSettings.getFocusDistance() / getMinFocusDistance() * FOCUS_MAX);
    }

    /**
     * Inverse of getFocusDistanceForWidget; example: value 75 with minFocusDistance 10 gives 10 *
     * 25 / 100 = 2.5.
     */
    public float getFocusDistanceByValue(int value) {
        return getMinFocusDistance() * (FOCUS_MAX - value) / FOCUS_MAX;
    }

    /**
     * Both the list and the default range must exist, which holds only when the characteristics
     * advertised at least one fps range.
     */
    public boolean isFpsRangeSupported() {
        return !fpsRanges.isEmpty() && fpsRange != null;
    }

    /**
     * Builds names for HLG10, HDR10 and HDR10_PLUS in the order of dynamicRangeProfiles; other
     * kept profiles add no entry.
     */
    public ArrayList<String> getDynamicRangeSelectorList() {
        ArrayList<String> list = new ArrayList<>();
        if (isDynamicRangesAvailable()) {
            for (long c : dynamicRangeProfiles) {
                if (c == DynamicRangeProfiles.HLG10) {
                    list.add(ResourcesUtils.getString(R.string.profile_hlg));
                } else if (c == DynamicRangeProfiles.HDR10) {
                    list.add(ResourcesUtils.getString(R.string.profile_hdr10));
                } else if (c == DynamicRangeProfiles.HDR10_PLUS) {
                    list.add(ResourcesUtils.getString(R.string.profile_hdr10_plus));
                }
            }
        }
        return list;
    }

    /**
     * Shows the upper bound only, or an empty string before any range is known.
     */
    public String getFpsUi() {
        if (fpsRange == null) {
            return "";
        }
        return fpsRange.getUpper() + "";
    }

    public float getNormalizedZoom() {
        return getNormalizedZoom(zoom);
    }

    /**
     * Maps 1..maxDigitalZoom onto 0..1; example: maxDigitalZoom 8 and zoom 4.5 give 3.5 / 7 = 0.5.
     */
    public float getNormalizedZoom(float realZoom) {
        return (realZoom - 1) / (maxDigitalZoom - 1);
    }

    public float getNonNormalizedZoom(float normalizedZoom) {
        return Interpolator2.interpolate(maxDigitalZoom, 1, normalizedZoom, 1);
    }

    /**
     * Returns false only for the screen id; for any other camera the answer is true.
     */
    public boolean isZoomSupported() {
        if (id.equals(ID_SCREEN_CAPTURE)) {
            return false;
        }
        isCameraZoomSupported();
        return true;
    }

    /**
     * False when no settings are attached; otherwise defers to ImageSettings.
     */
    public boolean isColorTransformationNeeded() {
        ImageSettings imageSettings = getImageSettings();
        if (imageSettings == null) {
            return false;
        }
        return imageSettings.isColorTransformationNeeded();
    }

    /**
     * Checks in order: manual white balance with a preset, manual exposure when exposure time is
     * supported, manual focus on a movable lens, any zoom other than 1, then a non-zero global
     * filter; the first match returns true.
     */
    public boolean isProModeActive() {
        ImageSettings imageSettings = getImageSettings();
        if (imageSettings == null) {
            return false;
        }
        if (isCustomColorTemperatureSupported() && imageSettings.getAwbMode() == CameraMetadata.CONTROL_AWB_MODE_OFF) {
            return true;
        }
        if (isExposureTimeSupported() && imageSettings.getExposureMode() == CameraMetadata.CONTROL_AE_MODE_OFF) {
            return true;
        }
        if (isManualFocusSupported() && !isFixedLens() && imageSettings.getFocusMode() == CameraMetadata.CONTROL_AF_MODE_OFF) {
            return true;
        }
        if (Float.compare(zoom, Camera.ZOOM_NORMAL) != 0) {
            return true;
        }

        return FilmItApp.getSettings().getFilter() != 0;
    }

    public boolean isScreen() {
        return "screen".equals(id);
    }

    public boolean isInfraredCamera() {
        return infraredCamera;
    }

    /**
     * Settings are stored per physical camera when physicalId is set, otherwise per logical id.
     */
    public String getSettingsKey() {
        if (!TextUtils.isEmpty(physicalId)) {
            return id + physicalId;
        }
        return id;
    }

    /**
     * White-balance gains for the red and blue channels; both green channels are fixed at 1 when
     * converted.
     */
    public static class ColorTemperaturePreset implements Serializable {
        @Getter
        @Setter
        public float red;
        @Getter
        @Setter
        public float blue;

        /**
         * Float.compare treats NaN as equal to itself and 0.0 and -0.0 as different, unlike ==.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ColorTemperaturePreset)) {
                return false;
            }
            ColorTemperaturePreset preset = ((ColorTemperaturePreset) o);
            if (Float.compare(red, preset.red) != 0) {
                return false;
            }
            return Float.compare(blue, preset.blue) == 0;
        }

        public ColorTemperaturePreset(float red, float blue) {
            this.red = red;
            this.blue = blue;
        }

        public ColorTemperaturePreset(ColorTemperaturePreset preset) {
            this.red = preset.red;
            this.blue = preset.blue;
        }

        /**
         * RggbChannelVector takes red, even green, odd green and blue in that order.
         */
        public RggbChannelVector toRggbChannelVector() {
            return new RggbChannelVector(red, 1, 1, blue);
        }
    }

    /**
     * Named tone curve with one (x, y) point array per channel; channels may be null for the
     * default entry that getTonemapPresets prepends.
     */
    public static class TonemapPreset implements Serializable {
        @Getter
        public final String name;
        @Getter
        public final float[][] channels;

        /**
         * Equality rests on the name alone; a preset with a null name never equals anything,
         * itself included.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TonemapPreset)) {
                return false;
            }
            TonemapPreset preset = ((TonemapPreset) o);
            if (name == null) {
                return false;
            }
            return name.equals(preset.getName());
        }

        /**
         * Needs non-null channels with three entries, so it cannot be used on the default entry.
         */
        public TonemapCurve getCurve() {
            return new TonemapCurve(channels[0], channels[1], channels[2]);
        }

        public TonemapPreset(String name, float[][] channels) {
            this.name = name;
            this.channels = channels;
        }

        /**
         * Copies the channel arrays through copyChannels, so edits to the copy's curves do not
         * reach the source.
         */
        public TonemapPreset(TonemapPreset preset) {
            this.name = preset.name;
            this.channels = copyChannels(preset.channels);
        }
    }

    /**
     * Serializable per-camera settings kept in the app settings under getSettingsKey; most mode
     * fields hold camera2 constants or selector values.
     */
    public static class ImageSettings implements Serializable {
        @Getter
        @Setter
        private int oisMode;
        @Getter
        @Setter
        private int eisMode;
        @Getter
        @Setter
        private int brightness;
        @Getter
        @Setter
        private int awbMode;
        /**
         * Value 0 (CONTROL_AE_MODE_OFF) makes iso part of equals.
         */
        @Getter
        @Setter
        private int exposureMode;
        @Getter
        @Setter
        private int iso;
        /**
         * Same unit as exposureTimeRange; getExposureTime in Camera normalizes it against that
         * range.
         */
        @Getter
        @Setter
        private long exposureTime;
        @Getter
        @Setter
        private long frameDuration;
        /**
         * A non-null preset makes isCustomColorTemperatureSupported true and is compared in equals
         * only while awbMode is 0.
         */
        @Getter
        @Setter
        private ColorTemperaturePreset colorTemperaturePreset;
        @Getter
        @Setter
        private int antiBandingMode;
        /**
         * A non-null preset makes isColorSpaceChangeSupported true; getContrastCurve needs it set
         * and with curve data.
         */
        @Getter
        @Setter
        private TonemapPreset tonemapPreset;
        @Getter
        @Setter
        private int scene;
        @Getter
        @Setter
        private int effect;
        /**
         * Same scale as minFocusDistance; compared in equals only when focusMode is 0.
         */
        @Getter
        @Setter
        private float focusDistance;
        @Getter
        @Setter
        private int focusMode;
        @Getter
        @Setter
        private int zoomAnimator = ZOOM_ANIMATOR_DEFAULT;
        @Getter
        @Setter
        private float zoomDuration = ZOOM_ANIM_DURATION_DEFAULT;
        @Getter
        @Setter
        private float zoomPreset = ZOOM_PRESET_DEFAULT;
        @Getter
        @Setter
        private boolean awbLock;
        @Getter
        @Setter
        private boolean aeLock;
        /**
         * Contrast, saturation, brightnessGl, gamma and vibrance start at their defaults; moving
         * any of them makes isColorTransformationNeeded true.
         */
        @Getter
        @Setter
        private float contrast = CONTRAST_DEFAULT;
        @Getter
        @Setter
        private float saturation = SATURATION_DEFAULT;
        @Getter
        @Setter
        private float brightnessGl = EXPOSURE_DEFAULT;
        @Getter
        @Setter
        private float gamma = GAMMA_DEFAULT;
        @Getter
        @Setter
        private float vibrance = VIBRANCE_DEFAULT;
        /**
         * Deep-copied by the copy constructor when present.
         */
        @Getter
        @Setter
        private float[][] customChannels = null;
        @Getter
        @Setter
        private int edgeMode;
        @Getter
        @Setter
        private int shadingMode;
        @Getter
        @Setter
        private int colorCorrectionAberrationMode;
        @Getter
        @Setter
        private int hotPixelMode;
        @Getter
        @Setter
        private int noiseReductionMode;
        @Getter
        @Setter
        private int distortionCorrectionMode;
        /**
         * CONTROL_MODE_USE_SCENE_MODE here makes getMeteringModeSelectorList return an empty list.
         */
        @Getter
        @Setter
        private int controlMode;
        @Getter
        @Setter
        private boolean flashEnabled;
        /**
         * The copy constructor shares this reference rather than copying it.
         */
        @Getter
        @Setter
        private Lut lut;

        /**
         * Scales the y values in the middle band of the preset's point array by contrast * 2 and
         * clamps to 0..1. Example with 32 values: start 11 and end 20, so odd indices 11 to 19,
         * the y values of points 5 to 9, change; contrast 0.5 leaves them as they are. The preset
         * itself is never modified.
         */
        public float[][] getContrastCurve() {
            float[][] channels = getTonemapPreset().getChannels();
            float[][] copy = copyChannels(channels);
            for (int c = 0; c < channels.length; c++) {
                int start = (int) (copy[c].length * 0.35f);
                int end = (int) (copy[c].length * 0.65f);
                for (int i = 0; i < copy[c].length; i++) {
                    if (i >= start && i <= end && i % 2 == 1) {
                        copy[c][i] = checkPoint(contrast * 2 * copy[c][i]);
                    }
                }
            }
            return copy;
        }

        /**
         * Clamps a curve value into 0..1.
         */
        private float checkPoint(float p) {
            if (p < 0) {
                return 0;
            } else if (p > 1) {
                return 1;
            }
            return p;
        }

        /**
         * True when any of saturation, brightnessGl, contrast, gamma or vibrance differs from its
         * default, compared with Float.compare.
         */
        public boolean isColorTransformationNeeded() {
            boolean needed = Float.compare(saturation, SATURATION_DEFAULT) != 0;
            if (Float.compare(brightnessGl, BRIGHTNESS_DEFAULT) != 0) {
                needed = true;
            }
            if (Float.compare(contrast, CONTRAST_DEFAULT) != 0) {
                needed = true;
            }
            if (Float.compare(gamma, GAMMA_DEFAULT) != 0) {
                needed = true;
            }
            if (Float.compare(vibrance, VIBRANCE_DEFAULT) != 0) {
                needed = true;
            }
            return needed;
        }

        public ImageSettings() {
        }

        /**
         * Copies every field; presets and custom channels get new objects so the copy can be
         * edited on its own, while lut stays shared.
         */
        public ImageSettings(ImageSettings imageSettings) {
            this.oisMode = imageSettings.getOisMode();
            this.eisMode = imageSettings.getEisMode();
            this.brightness = imageSettings.getBrightness();
            this.awbMode = imageSettings.getAwbMode();
            this.exposureMode = imageSettings.getExposureMode();
            this.iso = imageSettings.getIso();
            this.exposureTime = imageSettings.getExposureTime();
            this.frameDuration = imageSettings.getFrameDuration();
            if (imageSettings.getColorTemperaturePreset() != null) {
                this.colorTemperaturePreset = new ColorTemperaturePreset(imageSettings.getColorTemperaturePreset());
            }
            this.antiBandingMode = imageSettings.getAntiBandingMode();
            if (imageSettings.getTonemapPreset() != null) {
                this.tonemapPreset = new TonemapPreset(imageSettings.getTonemapPreset());
            }
            this.scene = imageSettings.getScene();
            this.effect = imageSettings.getEffect();
            this.focusDistance = imageSettings.getFocusDistance();
            this.focusMode = imageSettings.getFocusMode();
            this.zoomAnimator = imageSettings.getZoomAnimator();
            this.zoomDuration = imageSettings.getZoomDuration();
            this.zoomPreset = imageSettings.getZoomPreset();
            this.awbLock = imageSettings.awbLock;
            this.aeLock = imageSettings.aeLock;
            this.contrast = imageSettings.contrast;
            this.saturation = imageSettings.saturation;
            this.brightnessGl = imageSettings.brightnessGl;
            this.gamma = imageSettings.gamma;
            this.vibrance = imageSettings.vibrance;
            if (imageSettings.getCustomChannels() != null) {
                this.customChannels = copyChannels(imageSettings.getCustomChannels());
            }
            this.edgeMode = imageSettings.edgeMode;
            this.shadingMode = imageSettings.shadingMode;
            this.colorCorrectionAberrationMode = imageSettings.colorCorrectionAberrationMode;
            this.hotPixelMode = imageSettings.hotPixelMode;
            this.noiseReductionMode = imageSettings.noiseReductionMode;
            this.distortionCorrectionMode = imageSettings.distortionCorrectionMode;
            this.controlMode = imageSettings.controlMode;
            this.flashEnabled = imageSettings.flashEnabled;
            this.lut = imageSettings.lut;
        }

        /**
         * Presets, iso and focus distance are compared only in the manual state of their mode
         * (awbMode, exposureMode or focusMode equal to 0), and a null tonemapPreset skips that
         * check. Exposure time, frame duration, scene, zoom settings and the colour-adjustment
         * floats are not compared at all.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ImageSettings)) return false;

            ImageSettings that = (ImageSettings) o;
            if (oisMode != that.oisMode) return false;
            if (eisMode != that.eisMode) return false;
            if (brightness != that.brightness) return false;
            if (awbMode != that.awbMode) return false;
            if (colorTemperaturePreset != null && awbMode == 0 && !colorTemperaturePreset.equals(that.colorTemperaturePreset))
                return false;
            if (exposureMode != that.exposureMode) return false;
            if (exposureMode == 0 && iso != that.iso) return false;
            if (antiBandingMode != that.antiBandingMode) return false;
            if (tonemapPreset != null && !tonemapPreset.equals(that.tonemapPreset)) return false;
            if (effect != that.effect) return false;
            if (focusMode != that.focusMode) return false;
            if (focusMode == 0 && Float.compare(focusDistance, that.focusDistance) != 0)
                return false;
            if (awbLock != that.awbLock) return false;
            if (aeLock != that.aeLock) return false;
            if (shadingMode != that.shadingMode) return false;
            if (edgeMode != that.edgeMode) return false;
            if (noiseReductionMode != that.noiseReductionMode) return false;
            return controlMode == that.controlMode;
        }

        /**
         * Expects three non-null channels in red, green, blue order.
         */
        public static TonemapCurve getTonemapCurve(float[][] channels) {
            return new TonemapCurve(channels[0], channels[1], channels[2]);
        }

        /**
         * The colour-correction gains of the colour temperature preset, or null without a preset.
         */
        public RggbChannelVector getColorTemperature() {
            return colorTemperaturePreset == null ? null : colorTemperaturePreset.toRggbChannelVector();
        }

        /**
         * The curve a tone-curve editor starts from: copies of the custom channels (null for a
         * linear curve) and the session's tone-curve offsets.
         */
        public static class CustomChannels implements Serializable {
            @Getter
            public final float[][] channels;
            @Getter
            public final float[] offsets;

            /**
             * Both arrays are copied so later edits to the caller's arrays do not change the
             * stored curve; null inputs stay null.
             */
            public CustomChannels(float[][] channels, float[] offsets) {
                this.channels = copyChannels(channels);
                this.offsets = offsets == null ? null : offsets.clone();
            }
        }

        public enum AnimatorType {
            LINEAR,
            ACCELERATE_DECELERATE,
            ACCELERATE,
            DECELERATE,
            ANTICIPATE_OVERSHOOT,
            ANTICIPATE,
            OVERSHOOT;

            AnimatorType() {
            }
        }


    }

    /**
     * True when the constructor derived at least one mode, which needs OIS or EIS support.
     */
    public boolean isStabilizationModeSupported() {
        return !stabilizationModes.isEmpty();
    }

    public boolean isMeteringAfSupported() {
        return meteringAfSupported;
    }

    public boolean isMeteringAeSupported() {
        return meteringAeSupported;
    }

    public boolean isMeteringWbSupported() {
        return meteringWbSupported;
    }

    public void setMeteringAfSupported(boolean meteringAfSupported) {
        this.meteringAfSupported = meteringAfSupported;
    }

    public void setMeteringAeSupported(boolean meteringAeSupported) {
        this.meteringAeSupported = meteringAeSupported;
    }

    public void setMeteringWbSupported(boolean meteringWbSupported) {
        this.meteringWbSupported = meteringWbSupported;
    }

    public boolean isExposureModeSupported() {
        return !exposureModes.isEmpty();
    }

    /**
     * Needs more than one effect, so a camera listing a single effect counts as unsupported.
     */
    public boolean isEffectsSupported() {
        return effects.size() > 1;
    }

    public boolean isAwbModeSupported() {
        return !awbModes.isEmpty();
    }

    public boolean isAntiBandingSupported() {
        return !antiBandingModes.isEmpty();
    }

    public boolean isExposureTimeSupported() {
        return exposureTimeRange != null;
    }

    public boolean isFrameDurationSupported() {
        return maxFrameDuration != null;
    }

    public boolean isScenesSupported() {
        return false;
    }

    /**
     * Needs a positive span between the compensation bounds.
     */
    public boolean isEvCorrectionSupported() {
        return evRange != null && evRange.getUpper() - evRange.getLower() > 0;
    }

    public boolean isFocusChangeSupported() {
        return !isFixedLens();
    }

    /**
     * Uses the filtered list, so a camera offering only macro and auto focus counts as
     * unsupported.
     */
    public boolean isFocusModeSupported() {
        return !getFocusModesList().isEmpty();
    }

    /**
     * View ids unknown to getModeMap yield an empty map, hence false.
     */
    public boolean isAdvancedModeSupported(int parentViewId) {
        return !getModeMap(parentViewId).isEmpty();
    }

    public boolean isEisSupported() {
        return videoStabilizationModes.containsKey(CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON);
    }

    /**
     * The position indexes the full scenes name array, which follows the camera2 scene constants.
     */
    public String getSceneName(int position) {
        return ResourcesUtils.getStringArray(R.array.scenes).get(position);
    }

    /**
     * Maps a position in the filtered scene list back to its index in the full array through the
     * name.
     */
    public int getScene(int position) {
        return ResourcesUtils.getStringArray(R.array.scenes).indexOf(getScenesList().get(position));
    }

    /**
     * Removes the names of several scene modes from the camera's scenes; with an empty table it
     * returns an empty list.
     */
    public ArrayList<String> getScenesList() {
        if (scenes.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<String> list = new ArrayList<>(scenes.values());
        list.remove(getSceneName(CameraMetadata.CONTROL_SCENE_MODE_BARCODE));
        list.remove(getSceneName(CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY));
        list.remove(getSceneName(CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT));
        list.remove(getSceneName(CameraMetadata.CONTROL_SCENE_MODE_NIGHT_PORTRAIT));
        list.remove(getSceneName(CameraMetadata.CONTROL_SCENE_MODE_STEADYPHOTO));
        list.remove(getSceneName(CameraMetadata.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO));
        list.remove(getSceneName(CameraMetadata.CONTROL_SCENE_MODE_HDR));
        return list;
    }

    public ArrayList<String> getStabilizationModeSelectorList() {
        ArrayList<String> list = new ArrayList<>();
        for (String m : stabilizationModes.values()) {
            list.add(m);
        }
        return list;
    }

    /**
     * Indexed by StabilizationMode ordinal, the same key used for stabilizationModes.
     */
    public String getStabilizationModeName(int mode) {
        return ResourcesUtils.getStringArray(R.array.stabilization_modes).get(mode);
    }

    public String getAntiBandingModeName(int mode) {
        return ResourcesUtils.getStringArray(R.array.anti_banding_modes).get(mode);
    }

    public int getStabilizationMode(int mode) {
        // Turns a selector position into a StabilizationMode ordinal. The position indexes values(), and
        // that name is then looked up in the full string array. ArrayMap keeps entries in
        // ascending hash order, and an Integer hashes to its own value, so positions follow
        // ascending ordinal order whatever the put order. Duplicate names in the array resolve to
        // the first index.
        return ResourcesUtils.getStringArray(R.array.stabilization_modes).indexOf(stabilizationModes.values().toArray()[mode]);
    }

    /**
     * Like getStabilizationMode: position to name through the table's values, then name to
     * constant through the full array; the same applies to the AWB, exposure and effect variants
     * below.
     */
    public int getAntiBandingMode(int mode) {
        return ResourcesUtils.getStringArray(R.array.anti_banding_modes).indexOf(antiBandingModes.values().toArray()[mode]);
    }

    public int getAwbMode(int mode) {
        return ResourcesUtils.getStringArray(R.array.white_balance_modes).indexOf(awbModes.values().toArray()[mode]);
    }

    public String getAwbModeName(int mode) {
        return ResourcesUtils.getStringArray(R.array.white_balance_modes).get(mode);
    }

    public ArrayList<String> getAntiBandingModesList() {
        return new ArrayList<>(antiBandingModes.values());
    }

    public ArrayList<String> getAwbModesList() {
        return new ArrayList<>(awbModes.values());
    }

    public String getExposureModeName(int mode) {
        return ResourcesUtils.getStringArray(R.array.exposure_modes).get(mode);
    }

    public int getExposureMode(int mode) {
        return ResourcesUtils.getStringArray(R.array.exposure_modes).indexOf(exposureModes.values().toArray()[mode]);
    }

    public ArrayList<String> getExposureModesList() {
        return new ArrayList<>(exposureModes.values());
    }

    public int getEffect(int mode) {
        return ResourcesUtils.getStringArray(R.array.effects).indexOf(effects.values().toArray()[mode]);
    }

    public String getEffectName(int mode) {
        return ResourcesUtils.getStringArray(R.array.effects).get(mode);
    }

    /**
     * Position 0 is the default entry from getTonemapPresets, so positions are one ahead of
     * tonemapPresets.
     */
    public ArrayList<String> getTonemapPresetSelectorList() {
        ArrayList<String> list = new ArrayList<>();
        for (TonemapPreset m : getTonemapPresets()) {
            list.add(m.getName());
        }
        return list;
    }

    public ArrayList<String> getEffectsList() {
        if (effects.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(effects.values());
    }

    /**
     * Here mode is a key of the table, not a list position; an absent key gives null, and indexOf
     * returns -1 unless the array holds a null.
     */
    public int getAdvancedMode(int parentViewId, int mode) {
        return ResourcesUtils.getStringArray(R.array.advanced_modes).indexOf(getModeMap(parentViewId).get(mode));
    }

    public ArrayList<String> getAdvancedModeList(int parentViewId) {
        return new ArrayList<>(getModeMap(parentViewId).values());
    }

    /**
     * Maps a settings row view id to its mode table; any other id gets a fresh empty map, so
     * changes to that result are lost.
     */
    public final ArrayMap<Integer, String> getModeMap(int parentViewId) {
        switch (parentViewId) {
            case R.id.edge_mode_item:
                return edgeModes;
            case R.id.shading_mode_item:
                return shadingModes;
            case R.id.hot_pixel_mode_item:
                return hotPixelModes;
            case R.id.noise_reduction_mode_item:
                return noiseReductionModes;
            case R.id.distortion_correction_mode_item:
                return distortionCorrectionModes;
            default:
                return new ArrayMap<>();
        }
    }

    /**
     * Maps a position in the filtered focus list back to the constant through the name, so
     * positions skip macro and auto.
     */
    public int getFocusMode(int mode) {
        return ResourcesUtils.getStringArray(R.array.focus_modes).indexOf(getFocusModesList().get(mode));
    }

    public String getFocusModeName(int mode) {
        return ResourcesUtils.getStringArray(R.array.focus_modes).get(mode);
    }

    /**
     * Drops the macro and auto names; removing a name the table lacks changes nothing.
     */
    public ArrayList<String> getFocusModesList() {
        if (focusModes.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<String> list = new ArrayList<>(focusModes.values());
        list.remove(focusModes.get(CameraMetadata.CONTROL_AF_MODE_MACRO));
        list.remove(focusModes.get(CameraMetadata.CONTROL_AF_MODE_AUTO));
        return list;
    }

    public boolean isFocusModeSupported(int mode) {
        return focusModes.containsKey(mode);
    }

    /**
     * Out-of-range modes fall back to the default string instead of throwing.
     */
    public String getAdvancedModeName(int mode) {
        try {
            return ResourcesUtils.getStringArray(R.array.advanced_modes).get(mode);
        } catch (Exception e) {
            e.printStackTrace();
            return ResourcesUtils.getString(R.string.default_string);
        }
    }

    /**
     * simpleMode picks fpsRanges, otherwise multiCameraFpsRanges; the lists are returned without
     * copying.
     */
    public ArrayList<Range<Integer>> getSupportedFpsRanges(boolean simpleMode) {
        return simpleMode ? fpsRanges : multiCameraFpsRanges;
    }

    public ArrayList<CaptureConfig.Resolution> getSupportedResolutions(boolean simpleMode) {
        return simpleMode ? resolutions : multiCameraResolutions;
    }

    //***************************************** Getters for creating selector lists
    public static ArrayList<String> getCamerasSelectorList(List<Camera> cameras) {
        ArrayList<String> list = new ArrayList<>();
        // Screen sources are skipped, so positions line up with the input list only when no screen
        // camera comes before the chosen one.
        for (Camera c : cameras) {
            if (!c.isScreen()) {
                list.add(c.getName());
            }
        }
        return list;
    }

    /**
     * Each range is shown by its upper bound, so [24,30] and [30,30] would both read "30".
     */
    public static ArrayList<String> getFpsSelectorList(List<Range<Integer>> fps) {
        ArrayList<String> list = new ArrayList<>();
        for (Range<Integer> r : fps) {
            list.add(r.getUpper().toString());
        }
        return list;
    }

    /**
     * Normalizes the stored exposure time between the range's lower bound and one frame at the
     * current fps; example: lower 100,000 ns and fps 30 give an upper of 33,333,333, and a setting
     * of 16,716,666 gives 0.5.
     */
    public float getExposureTime() {
        long upper = getMaxExposureTime();
        return (float) (getImageSettings().getExposureTime() - exposureTimeRange.getLower()) / (upper - exposureTimeRange.getLower());
    }

    /**
     * Inverse of the normalizing overload; example: 0.5 with the same numbers gives about
     * 16,716,666 ns. Needs exposureTimeRange and fpsRange to be set.
     */
    public long getExposureTime(float normalized) {
        long upper = getMaxExposureTime();
        return exposureTimeRange.getLower() + (long) ((upper - exposureTimeRange.getLower()) * normalized);
    }

    /**
     * Reverses the red gain of getColorTemperatureByValue; example: red 1.635 gives (1.635 -
     * 0.635) / 0.0208333 = 48, truncated toward zero.
     */
    public int getColorTemperatureForWidget() {
        float r = getImageSettings().getColorTemperaturePreset().getRed();
        return (int) ((r - 0.635f) / 0.0208333f);
    }

    /**
     * Linear in i for red and blue with fixed greens; example: i = 0 gives red 0.635 and blue
     * about 3.742, i = 48 gives red about 1.635 and blue about 2.360.
     */
    public RggbChannelVector getColorTemperatureByValue(int i) {
        return new RggbChannelVector(i * 0.0208333f + 0.635f, 1, 1, i * -0.0287829f + 3.7420394f);
    }

    /**
     * Divides the stored frame duration by the span between maxFrameDuration and one frame at the
     * resolution's maximum fps; needs resolution, maxFrameDuration and imageSettings set.
     */
    public float getFrameDuration() {
        long max = TimeUnit.SECONDS.toNanos(1) / resolution.getMaxFps();
        return (float) getImageSettings().getFrameDuration() / (maxFrameDuration - max);
    }

    /**
     * Example: maximum fps 30 gives a shortest frame of 33,333,333 ns; with maxFrameDuration
     * 1,000,000,000, the value 0.5 gives about 516,666,666 ns.
     */
    public long getFrameDuration(float normalized) {
        long max = TimeUnit.SECONDS.toNanos(1) / resolution.getMaxFps();
        return max + (long) ((maxFrameDuration - max) * normalized);
    }

    /**
     * One frame at the current upper fps; example: 30 fps gives 33,333,333 ns, the longest
     * exposure offered by the normalizing methods.
     */
    public long getMaxExposureTime() {
        return TimeUnit.SECONDS.toNanos(1) / fpsRange.getUpper();
    }

    public float getEvStep() {
        return evStep;
    }

    /**
     * Works on a shallow clone, so the default entry with null channels is added at position 0
     * without changing tonemapPresets.
     */
    public ArrayList<TonemapPreset> getTonemapPresets() {
        ArrayList<TonemapPreset> presets = (ArrayList<TonemapPreset>) tonemapPresets.clone();
        presets.add(0, new TonemapPreset(ResourcesUtils.getString(R.string.default_string), null));
        return presets;
    }

    public TonemapPreset getTonemapPreset(int i) {
        return getTonemapPresets().get(i);
    }

    /**
     * The whole zoom crop inset by one pixel, with weight 999 of the MeteringRectangle maximum of
     * 1000; calling it updates zoom through getZoomRect.
     */
    public MeteringRectangle getDefaultMeteringRect(float zoom) {
        Rect rect = getZoomRect(zoom);
        return new MeteringRectangle(rect.left + 1, rect.top + 1, rect.width() - 1, rect.height() - 1, 999);
    }

    /**
     * Normalizes the touch to 0..1, rotates it in portrait, mirrors x for a front camera in
     * landscape without selfie preview, then places a square region of about the focus view radius
     * in the zoom crop. Example: a view of 1000x500, a touch at (500,250), a crop of
     * (1000,750)-(3000,2250) and a radius of 100 give the frame (1950,1450)-(2050,1550). Only the
     * top-left is clamped to at least 1.
     */
    public MeteringRectangle getMeteringRect(PointF touchPoint, View previewView, float zoom, int deviceOrientation) {
        Rect rect = getZoomRect(zoom);
        int viewHeight = previewView.getHeight();
        int viewWidth = previewView.getWidth();
        PointF point = new PointF(touchPoint.x / viewWidth, touchPoint.y / viewHeight);
        boolean portraitMode = ViewUtils.isPortraitOrientation(previewView.getContext());
        if (portraitMode) {
            point = MathUtils.rotatePoint(point, deviceOrientation);
        }
        if (isFrontFacing() && !FilmItApp.getSettings().getUiSettings().isSelfiePreview() && !portraitMode) {
            point.set(1 - point.x, point.y);
        }
        int regionHalfWidth = ResourcesUtils.getDimen(R.dimen.focus_view_radius) / 2;
        int regionHalfHeight = ResourcesUtils.getDimen(R.dimen.focus_view_radius) / 2;
        int left = (int) (point.x * rect.width() + rect.left);
        int top = (int) (point.y * rect.height() + rect.top);
        Point focusPoint = new Point(left, top);
        focusPoint.set(Math.max(focusPoint.x - regionHalfWidth, 1),
                Math.max(focusPoint.y - regionHalfHeight, 1));
        Rect meteringFrame = new Rect(focusPoint.x, focusPoint.y, focusPoint.x + 2 * regionHalfWidth, focusPoint.y + 2 * regionHalfHeight);
        return new MeteringRectangle(meteringFrame.left, meteringFrame.top, meteringFrame.width() - 1, meteringFrame.height() - 1, 999);
    }

    /**
     * Names are read once when the class is initialized; selector lists and
     * getMeteringModeFullList compare against these exact strings.
     */
    public static final String METERING_MODE_WB = ResourcesUtils.getString(R.string.auto_white_balance_region);
    public static final String METERING_MODE_AF = ResourcesUtils.getString(R.string.auto_focus_region);
    public static final String METERING_MODE_AE = ResourcesUtils.getString(R.string.auto_exposure_region);
    public static final String METERING_MODE_AF_AE_WB = ResourcesUtils.getString(R.string.auto_metering_region);

    /**
     * Position among AF, AE and combined; the white-balance name is not in this list, so it gives
     * -1.
     */
    public int getMeteringModeFullList(String mode) {
        ArrayList<String> list = new ArrayList<>();
        list.add(METERING_MODE_AF);
        list.add(METERING_MODE_AE);
        list.add(METERING_MODE_AF_AE_WB);
        return list.indexOf(mode);
    }

    /**
     * Empty without settings or in scene-mode control; AF is listed when supported, and if
     * metering is disabled nothing more follows. AE needs support, no AE lock and AE mode ON, and
     * the combined entry needs tap-to-set off. Example: with tap-to-set on and only AF available
     * the single entry is cleared.
     */
    public ArrayList<String> getMeteringModeSelectorList() {
        ArrayList<String> list = new ArrayList<>();
        if (imageSettings == null || imageSettings.controlMode == CameraMetadata.CONTROL_MODE_USE_SCENE_MODE) {
            return list;
        }
        Settings.UiSettings uiSettings = FilmItApp.getSettings().getUiSettings();
        if (isMeteringAfSupported()) {
            list.add(METERING_MODE_AF);
        }
        if (uiSettings.isDisableMetering()) {
            return list;
        }
        if (isMeteringAeSupported() && !imageSettings.aeLock && imageSettings.exposureMode == CameraMetadata.CONTROL_AE_MODE_ON) {
            list.add(METERING_MODE_AE);
        }
        if (!uiSettings.isTapToSetMeteringRegion() && isMeteringAfSupported() && (isMeteringAeSupported() || isMeteringWbSupported())) {
            list.add(METERING_MODE_AF_AE_WB);
        }
        if (list.size() == 1 && uiSettings.isTapToSetMeteringRegion()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * When this camera is physical the other must be physical with the same id and physicalId;
     * otherwise only ids are compared, so a non-physical camera can equal a physical one with the
     * same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Camera camera = (Camera) o;
        if (isPhysicalCamera()) {
            if (!camera.isPhysicalCamera()) {
                return false;
            }
            return id.equals(camera.id) && physicalId.equals(camera.physicalId);
        } else {
            return id.equals(camera.id);
        }
    }

    public boolean isLegacyLocked() {
        return legacyLocked;
    }

    public boolean isHardwareLevelFull() {
        return hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
    }

    /**
     * Either lock counts; false without settings.
     */
    public boolean isMeteringLocked() {
        if (imageSettings == null) {
            return false;
        }
        return imageSettings.aeLock || imageSettings.awbLock;
    }

    /**
     * Angles are truncated to whole degrees.
     */
    public int getFfovAngle(boolean isVertical) {
        int h = (int) getHorizontalAngle();
        if (isVertical) {
            return (int) getVerticalAngle();
        }
        return h;
    }

    /**
     * Crop zoom needs more than 1x digital zoom and a sensor rectangle, and is never used for
     * logical multi-cameras.
     */
    public boolean isCameraZoomSupported() {
        boolean cameraZoom = Float.compare(maxDigitalZoom, 1) > 0 && sensorRect != null;
        if (logicalMultiCamera) {
            return false;
        }
        return cameraZoom;
    }

    /**
     * A logical multi-camera in continuous-zoom mode uses zoomRange when known; otherwise the
     * camera's digital zoom or the fixed rendering maximum of 4.
     */
    public float getMaxZoom() {
        if (isLogicalMultiCamera() && FilmItApp.getSettings().getUiSettings().isContinuousZoom()) {
            if (zoomRange != null) {
                return (float) zoomRange.getUpper();
            }
        }
        if (isCameraZoomSupported()) {
            return maxDigitalZoom;
        } else {
            return ZOOM_OPENGL_MAX;
        }
    }

    /**
     * Same condition as getMaxZoom; otherwise the minimum is 1.
     */
    public float getMinZoom() {
        if (isLogicalMultiCamera() && FilmItApp.getSettings().getUiSettings().isContinuousZoom()) {
            if (zoomRange != null) {
                return (float) zoomRange.getLower();
            }
        }
        return ZOOM_MIN;
    }

    public Rect getSensorRect() {
        return sensorRect;
    }

    /**
     * Both lists are copied, so later changes to the arguments do not affect this camera.
     */
    public void setResolutions(ArrayList<CaptureConfig.Resolution> multiCameraResolutions, ArrayList<CaptureConfig.Resolution> resolutions) {
        this.multiCameraResolutions = new ArrayList<>(multiCameraResolutions);
        this.resolutions = new ArrayList<>(resolutions);
    }

    public boolean isLogicalMultiCamera() {
        return logicalMultiCamera;
    }

    /**
     * Needs the logical multi-camera flag and a physicalId that is non-empty and differs from
     * NO_PHYSICAL_ID.
     */
    public boolean isPhysicalCamera() {
        return logicalMultiCamera && !TextUtils.isEmpty(physicalId) && !NO_PHYSICAL_ID.equals(physicalId);
    }

    /**
     * Profiles without a name here give an empty string.
     */
    public String getDynamicRangeName(long profile) {
        if (profile == DynamicRangeProfiles.HLG10) {
            return ResourcesUtils.getString(R.string.profile_hlg);
        } else if (profile == DynamicRangeProfiles.HDR10) {
            return ResourcesUtils.getString(R.string.profile_hdr10);
        } else if (profile == DynamicRangeProfiles.HDR10_PLUS) {
            return ResourcesUtils.getString(R.string.profile_hdr10_plus);
        }
        return "";
    }

    /**
     * Mirrors equals: physical cameras hash id and physicalId, others only id.
     */
    @Override
    public int hashCode() {
        if (isPhysicalCamera()) {
            return Objects.hash(id, physicalId);
        }
        return Objects.hash(id);
    }

    public boolean isManualFocusSupported() {
        return manualSensor;
    }

    public boolean isFixedLens() {
        return fixedLens;
    }

    public boolean isTenBitProfileSupported() {
        return tenBitProfileSupported;
    }

    /**
     * Null and empty both mean no profiles.
     */
    public boolean isDynamicRangesAvailable() {
        if (dynamicRangeProfiles == null) {
            return false;
        }
        return !dynamicRangeProfiles.isEmpty();
    }

    /**
     * Both the 10-bit capability and at least one kept profile are needed.
     */
    public boolean isHdrSupported() {
        return tenBitProfileSupported && isDynamicRangesAvailable();
    }

    public int getNativeCameraOrientation() {
        return nativeCameraOrientation;
    }

    /**
     * True when the lens-adjusted ratio from getPhysicalCameraZoomRatio exceeds 1.
     */
    public boolean isRealZoomCamera() {
        return Float.compare(getPhysicalCameraZoomRatio(), ZOOM_NORMAL) > 0;
    }

    public ImageSettings getDefaultImageSettings() {
        return defaultImageSettings;
    }

    public void setDefaultImageSettings(ImageSettings defaultImageSettings) {
        this.defaultImageSettings = defaultImageSettings;
    }

    /**
     * Centred crop of the sensor for the zoom, in sensor coordinates from (0,0), and it also
     * stores zoom on this camera. Example: 4000x3000 at zoom 2 crops 2000 by 1500, giving
     * (1000,750)-(3000,2250). Needs sensorRect non-null.
     */
    public Rect getZoomRect(float zoom) {
        this.zoom = zoom;
        float f = (float) (1d / zoom);
        int cropW = sensorRect.width() - Math.round((float) sensorRect.width() * f);
        int cropH = sensorRect.height() - Math.round((float) sensorRect.height() * f);
        return new Rect(cropW / 2, cropH / 2, sensorRect.width() - cropW / 2, sensorRect.height() - cropH / 2);
    }

    /**
     * Telephoto ratios are rounded up to the next whole number; example: 2.3 gives round(2.8) = 3,
     * while 3.0 gives round(3.5) = 4.
     */
    public float getPhysicalCameraZoomRatio() {
        if (getLensType() == LensType.TELEPHOTO) {
            return Math.round(controlZoomRatio + 0.5f);
        }
        return controlZoomRatio;
    }

    public Float getControlZoomRatio() {
        return controlZoomRatio;
    }

    public void setControlZoomRatio(Float controlZoomRatio) {
        this.controlZoomRatio = controlZoomRatio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CaptureConfig.Resolution getResolution() {
        return resolution;
    }

    public ArrayList<CaptureConfig.Resolution> getResolutions() {
        return resolutions;
    }

    public float[] getAperture() {
        return this.apertures;
    }

    public Range<Integer> getIsoRange() {
        return isoRange;
    }

    public Range<Long> getExposureTimeRange() {
        return exposureTimeRange;
    }

    public float getHorizontalAngle() {
        return horizontalAngle;
    }

    public float getVerticalAngle() {
        return verticalAngle;
    }

    public String getPhysicalId() {
        return physicalId;
    }

    public boolean isFlashAvailable() {
        return flashAvailable;
    }

    /**
     * The camera's own flag wins when true; otherwise the attached settings decide, and any
     * exception falls back to false.
     */
    public boolean isFlashEnabled() {
        if (!flashEnabled) {
            try {
                if (imageSettings != null) {
                    return imageSettings.isFlashEnabled();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flashEnabled;
    }

    /**
     * Updates both flags and saves a copy of the settings under getSettingsKey so later edits do
     * not reach the stored object; without settings only the camera flag changes.
     */
    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
        try {
            if (imageSettings != null) {
                imageSettings.setFlashEnabled(flashEnabled);
                FilmItApp.getSettings().updateImageSettings(getSettingsKey(), new ImageSettings(imageSettings));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public ArrayList<Range<Integer>> getFpsRanges() {
        return fpsRanges;
    }

    /**
     * Returns the range in the camera's original units: a new range multiplied by 1000 for
     * old-style cameras, otherwise the stored object.
     */
    public Range<Integer> getFpsRange() {
        if (oldStyleFpsRange && fpsRange != null) {
            return new Range<>(fpsRange.getLower() * 1000, fpsRange.getUpper() * 1000);
        }
        return fpsRange;
    }

    public boolean isHlg10Supported() {
        return hlg10Supported;
    }

    public float getFocalLengthIn35mm() {
        return focalLengthIn35mm;
    }

    public float getMinFocusDistance() {
        return minFocusDistance;
    }

    public boolean isOldStyleFpsRange() {
        return oldStyleFpsRange;
    }

    public ArrayList<Long> getDynamicRangeProfiles() {
        return dynamicRangeProfiles;
    }

    public Range<Integer> getEvRange() {
        return evRange;
    }

    public ArrayList<Range<Integer>> getMultiCameraFpsRanges() {
        return multiCameraFpsRanges;
    }

    public ArrayList<CaptureConfig.Resolution> getMultiCameraResolutions() {
        return multiCameraResolutions;
    }

    public void setImageSettings(ImageSettings settings) {
        imageSettings = settings;
    }

    public void setResolution(CaptureConfig.Resolution resolution) {
        this.resolution = resolution;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setFpsRange(Range<Integer> fpsRange) {
        this.fpsRange = fpsRange;
    }

    public boolean isExposureLockAvailable() {
        return exposureLockAvailable;
    }

    public boolean isWbLockAvailable() {
        return wbLockAvailable;
    }

    /**
     * Depends on the attached settings carrying a preset, not on a camera characteristic.
     */
    public boolean isCustomColorTemperatureSupported() {
        return imageSettings != null && imageSettings.getColorTemperaturePreset() != null;
    }

    public ArrayList<String> getPhysicalCameraIds() {
        return physicalCameraIds;
    }

    public void setHlg10Supported(boolean hlg10Supported) {
        this.hlg10Supported = hlg10Supported;
    }

    public ImageSettings getImageSettings() {
        return imageSettings;
    }

    /**
     * True only when settings exist and carry a tonemap preset.
     */
    public boolean isColorSpaceChangeSupported() {
        return imageSettings == null ? false : imageSettings.tonemapPreset != null;
    }

    /**
     * Example: 0.5 gives 0.5 * 5999 + 2000 = 4999.5, truncated to 4999.
     */
    public int getColorTemperatureKelvin(float normalized) {
        return (int) (normalized * (COLOR_TEMP_MAX - COLOR_TEMP_MIN) + COLOR_TEMP_MIN);
    }

    public float getZoom() {
        return zoom;
    }

    public void setTenBitProfileSupported(boolean tenBitProfileSupported) {
        this.tenBitProfileSupported = tenBitProfileSupported;
    }

    public void setPhysicalId(String physicalId) {
        this.physicalId = physicalId;
    }

    public void setLogicalMultiCamera(boolean logicalMultiCamera) {
        this.logicalMultiCamera = logicalMultiCamera;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZoomAnimatorName(int animator) {
        return ResourcesUtils.getStringArray(R.array.zoom_animators).get(animator);
    }

    public ArrayList<String> getZoomAnimatorsList() {
        return ResourcesUtils.getStringArray(R.array.zoom_animators);
    }

    public boolean isSceneSupported(int mode) {
        return false;
    }

    /**
     * Screen beats everything, then an explicit lensType, then focal length: at least 45 is
     * telephoto, at most 20 is wide. Example: 26.4 is normal, and an unknown focal length of 0
     * counts as wide.
     */
    public LensType getLensType() {
        if (isScreen()) {
            return LensType.SCREEN;
        }
        if (lensType != null) {
            return lensType;
        }
        if (getFocalLengthIn35mm() >= TELEPHOTO_FOCAL_LENGTH) {
            return LensType.TELEPHOTO;
        }
        if (getFocalLengthIn35mm() <= WIDE_FOCAL_LENGTH) {
            return LensType.WIDE;
        }
        return LensType.NORMAL;
    }

    public void setLensType(LensType lensType) {
        this.lensType = lensType;
    }

    /**
     * True only for a positive 35mm focal length.
     */
    public boolean isFocalLengthKnown() {
        return Float.compare(focalLengthIn35mm, 0) == 1;
    }

    public boolean isStreamUseCasesSupported() {
        return streamUseCases != null;
    }

    public Range<Float> getZoomRange() {
        return zoomRange;
    }

    public void setZoomRange(Range<Float> zoomRange) {
        this.zoomRange = zoomRange;
    }

    public Long getMaxFrameDuration() {
        return maxFrameDuration;
    }

    /**
     * Needs streamUseCases non-null, which only API 33 and above can provide; streams need API 24,
     * and below it the answer is false.
     */
    public boolean isStreamUseCaseSupported(long streamUseCase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Arrays.stream(streamUseCases).anyMatch(new StreamUseCasePredicate(streamUseCase));
        }
        return false;
    }

    /**
     * Ordinals double as keys of stabilizationModes and as indices into the stabilization_modes
     * name array.
     */
    @Deprecated
    public enum StabilizationMode {
        STATIC,
        SLOW_MOVEMENT,
        FAST_MOVEMENT;
    }

    /**
     * 35mm-equivalent thresholds in millimetres used by getLensType.
     */
    private static final int WIDE_FOCAL_LENGTH = 20;
    private static final int TELEPHOTO_FOCAL_LENGTH = 45;

    public enum LensType {
        MACRO,
        WIDE,
        NORMAL,
        TELEPHOTO,
        SCREEN
    }
}
