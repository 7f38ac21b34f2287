/*
 * Holds the app's saved capture and interface preferences and brings older saved copies up to
 * date. After an instance is loaded, onLoaded must run. It raises version to VERSION through
 * upgradeToNextVersion, wraps the maps in synchronized wrappers again and then calls
 * UiStreaming.onLoaded. UiStreaming keeps capture configurations by id along with the id of the
 * selected one, and most streaming reads go through that selection, returning defaults when
 * nothing is selected. UiSettings holds flags and sizes whose defaults come from getDefaults, and
 * downgrade turns off a fixed set of those flags and of the selected configuration's video
 * options.
 */
package com.software.illusions.unlimited.filmit.model.settings;

import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.api.UserData;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class Settings {
    /**
     * Target schema version. New instances start at this value, so onLoaded migrates only copies
     * saved with a smaller version.
     */
    public static final int VERSION = 4;
    @Getter
    @Setter
    private UiStreaming uiStreaming = UiStreaming.getDefaults();
    @Getter
    @Setter
    private UiSettings uiSettings = UiSettings.getDefaults();
    /**
     * Maps each id to a pair of image settings. First holds the value stored on the first update
     * and second holds the latest, as kept by updateImageSettings. Either half may be null, which
     * the migration steps check for.
     */
    private Map<String, Pair<Camera.ImageSettings, Camera.ImageSettings>> imageSettings = Collections.synchronizedMap(new HashMap<>());
    @Getter
    @Setter
    private float gain = CaptureConfig.Audio.MIC_GAIN_DEFAULT;
    /**
     * Defaults to -1 until a camera id is stored.
     */
    @Getter
    @Setter
    private int cameraId = -1;
    @Getter
    @Setter
    private long rateAppTimestamp;
    @Getter
    @Setter
    private int filter;
    @Getter
    @Setter
    private boolean permissionDeniedForever = false;
    /**
     * The saved schema version, which onLoaded compares with VERSION. Each successful
     * upgradeToNextVersion call raises it by one.
     */
    @Getter
    @Setter
    private int version = VERSION;
    @Getter
    @Setter
    private int audioLimitLevel = CaptureConfig.Audio.AUDIO_LIMITER_DEFAULT;

    // Migrates the stored settings by one version step.
    public final void upgradeToNextVersion() {
        // Each branch handles exactly one source version, and the version 0 step only resets the
        // microphone gain. Settings saved at version 0 pass through steps 0, 1, 2 and 3 in turn
        // and end at 4.
        if (version == 0) {
            gain = CaptureConfig.Audio.MIC_GAIN_DEFAULT;
        } else if (version == 1) {
            // Resets contrast and saturation to 0.5 and gamma to 1 on both halves of every stored
            // pair, skipping null halves.
            for (Pair<Camera.ImageSettings, Camera.ImageSettings> imageSettingsPair : imageSettings.values()) {
                if (imageSettingsPair.first != null) {
                    imageSettingsPair.first.setContrast(0.5f);
                    imageSettingsPair.first.setSaturation(0.5f);
                    imageSettingsPair.first.setGamma(1f);
                }
                if (imageSettingsPair.second != null) {
                    imageSettingsPair.second.setContrast(0.5f);
                    imageSettingsPair.second.setSaturation(0.5f);
                    imageSettingsPair.second.setGamma(1f);
                }
            }
        } else if (version == 2) {
            // Resets GL brightness to 0.5 and vibrance to 0 on both halves in the same way, then
            // sets the key frame intervals.
            for (Pair<Camera.ImageSettings, Camera.ImageSettings> imageSettingsPair : imageSettings.values()) {
                if (imageSettingsPair.first != null) {
                    imageSettingsPair.first.setBrightnessGl(0.5f);
                    imageSettingsPair.first.setVibrance(0f);
                }
                if (imageSettingsPair.second != null) {
                    imageSettingsPair.second.setBrightnessGl(0.5f);
                    imageSettingsPair.second.setVibrance(0f);
                }
            }
            // A failure here is printed and swallowed, so the step still reaches version++ below.
            try {
                UiStreaming.applyKeyFrameIntervals(getUiStreaming());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (version == 3) {
            // The version 3 step only applies the key frame intervals again, with the same
            // print-and-continue handling.
            try {
                UiStreaming.applyKeyFrameIntervals(getUiStreaming());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the branch above did not throw. If it did throw, the catch in onLoaded
        // advances version instead.
        version++;
    }

    /**
     * Turns off seven UiSettings options. For the selected capture configuration only, it also
     * turns off anamorphic lens, gyro metadata, adaptive bitrate, HEVC, HDR and the backup stream.
     * Other stored configurations keep their values.
     */
    public void downgrade() {
        UiSettings.turnOffBackgroundVideoCapture(uiSettings);
        UiSettings.turnOffSaveToHiddenMediaFolder(uiSettings);
        UiSettings.turnOffAllowReplay(uiSettings);
        UiSettings.turnOffDisableMetering(uiSettings);
        UiSettings.turnOffDisableFocus(uiSettings);
        UiSettings.turnOffPictureInPicture(uiSettings);
        UiSettings.turnOffPlayAudioOverlays(uiSettings);
        // Any exception while reaching the capture configuration is printed and ignored, so the
        // UiSettings changes above stay in place.
        try {
            CaptureConfig captureConfig = getUiStreaming().getCaptureConfig();
            if (captureConfig != null) {
                captureConfig.getVideo().setAnamorphicLens(false);
                captureConfig.getVideo().setGyroMetadata(false);
                captureConfig.getVideo().setAdaptiveBitrate(false);
                captureConfig.getVideo().setHevc(false);
                captureConfig.getVideo().setHdr(false);
                captureConfig.setBackupStream(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three user-data methods do nothing, and getUserData returns null for every destination.
     */
    @Deprecated
    public void addUserData(UserData userData, CaptureConfig.Destination destination) {
    }

    @Deprecated
    public UserData getUserData(CaptureConfig.Destination destination) {
        return null;
    }

    @Deprecated
    public void removeUserData(CaptureConfig.Destination destination) {
    }

    /**
     * Reads fps from the selected capture configuration. With none selected, it logs the case and
     * falls back to 30.
     */
    public int getFps() {
        if (getUiStreaming().getCaptureConfig() != null) {
            return getUiStreaming().getCaptureConfig().getVideo().getFps();
        }
        DebugUtils.log(this, "capture config is null but it shouldn't", true);
        return 30;
    }

    /**
     * Returns null for an unknown id, the same as for an id mapped to null.
     */
    public Pair<Camera.ImageSettings, Camera.ImageSettings> getImageSettings(String id) {
        if (imageSettings.containsKey(id)) {
            return imageSettings.get(id);
        }
        return null;
    }

    /**
     * The first call for an id stores the given object as both halves. Later calls keep the first
     * half and replace only the second. For example, updating with A and then B leaves the pair
     * (A, B), and a third update with C gives (A, C).
     */
    public void updateImageSettings(String id, Camera.ImageSettings imageSettings) {
        Pair<Camera.ImageSettings, Camera.ImageSettings> pair = this.imageSettings.get(id);
        if (pair == null) {
            this.imageSettings.put(id, new Pair<>(imageSettings, imageSettings));
        } else {
            this.imageSettings.put(id, new Pair<>(pair.first, imageSettings));
        }
    }

    public void onLoaded() {
        // Runs one migration step per pass until the stored version reaches VERSION. Each
        // step advances version by one, even when it throws, so settings stored at version 1 run
        // steps 1, 2 and 3.
        while (version < VERSION) {
            try {
                upgradeToNextVersion();
            } catch (Exception e) {
                e.printStackTrace();
                version++;
            }
        }
        // Wraps the field again so that access after loading goes through a synchronized view,
        // whatever map the field held. The field must be non-null here, or
        // Collections.synchronizedMap throws.
        imageSettings = Collections.synchronizedMap(imageSettings);
        // The null check lets settings without a streaming section still finish loading.
        if (uiStreaming != null) {
            uiStreaming.onLoaded();
        }
    }

    /**
     * Stores capture configurations by id and tracks the selected one through destinationId. A
     * null destinationId means nothing is selected, and the getters then return their defaults.
     */
    public static class UiStreaming {
        private static final boolean DEFAULT_ADAPTIVE_BITRATE = true;
        @Setter
        private String destinationId;

        /**
         * Maps each id to its configuration. The selected entry is the one stored under
         * destinationId.
         */
        private Map<String, CaptureConfig> captureConfigs = Collections.synchronizedMap(new HashMap<>());

        /**
         * Starts with nothing selected, so getCaptureConfig returns null until
         * setCaptureConfig(CaptureConfig) is called.
         */
        public static UiStreaming getDefaults() {
            UiStreaming uiStreaming = new UiStreaming();
            final String destinationId = null;
            uiStreaming.setDestinationId(destinationId);
            return uiStreaming;
        }

        /**
         * Adaptive bitrate reads as true when nothing is selected, while single-camera mode and
         * backup stream below read as false.
         */
        public boolean isAdaptiveBitrate() {
            CaptureConfig captureConfig = getCaptureConfig();
            if (captureConfig == null) {
                return DEFAULT_ADAPTIVE_BITRATE;
            }
            return captureConfig.getVideo().isAdaptiveBitrate();
        }

        public boolean isSingleCameraMode() {
            CaptureConfig captureConfig = getCaptureConfig();
            if (captureConfig == null) {
                return false;
            }
            return captureConfig.getVideo().isSingleCameraMode();
        }

        public boolean isBackupStream() {
            CaptureConfig captureConfig = getCaptureConfig();
            if (captureConfig == null) {
                return false;
            }
            return captureConfig.isBackupStream();
        }

        /**
         * Applies to every stored configuration, not only the selected one. Record types get a key
         * frame interval of 1 and all other types get 2, in both the int and float fields.
         */
        public static void applyKeyFrameIntervals(UiStreaming uiStreaming) {
            for (CaptureConfig captureConfig : uiStreaming.captureConfigs.values()) {
                if (captureConfig.getType() == CaptureConfig.Type.RECORD) {
                    captureConfig.getVideo().setKeyFrameIntervalN(1.0f);
                    captureConfig.getVideo().setKeyFrameInterval(1);
                } else {
                    captureConfig.getVideo().setKeyFrameIntervalN(2.0f);
                    captureConfig.getVideo().setKeyFrameInterval(2);
                }
            }
        }

        public CaptureConfig getCaptureConfig() {
            return getCaptureConfig(destinationId);
        }

        /**
         * Returns null for a null or unknown id. Any throwable from the lookup is reported to
         * Crashlytics and also yields null.
         */
        public CaptureConfig getCaptureConfig(String destinationId) {
            if (destinationId == null) {
                return null;
            }
            try {
                return captureConfigs.get(destinationId);
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
                return null;
            }
        }

        /**
         * Stores the configuration under its own id and selects it. The two-argument overload
         * below stores a configuration without changing the selection.
         */
        public void setCaptureConfig(CaptureConfig captureConfig) {
            destinationId = captureConfig.getId();
            captureConfigs.put(destinationId, captureConfig);
        }

        /**
         * Compares with CaptureConfig.equals against the selected entry, so an equal but distinct
         * object also counts as selected.
         */
        public boolean isCaptureConfigSelected(CaptureConfig captureConfig) {
            if (destinationId == null) {
                return false;
            }
            return captureConfig.equals(captureConfigs.get(destinationId));
        }

        public void setCaptureConfig(String id, CaptureConfig captureConfig) {
            captureConfigs.put(id, captureConfig);
        }

        /**
         * id must be non-null. Removing the selected id also clears the selection, so later reads
         * do not look up a removed entry.
         */
        public void removeCaptureConfig(String id) {
            if (id.equals(destinationId)) {
                destinationId = null;
            }
            captureConfigs.remove(id);
        }

        /**
         * Removes the selected entry and clears the selection. Does nothing when nothing is
         * selected.
         */
        public void removeCaptureConfig() {
            if (destinationId != null) {
                captureConfigs.remove(destinationId);
                destinationId = null;
            }
        }

        /**
         * Wraps the map again in the same way as Settings.onLoaded, which calls this method.
         */
        public void onLoaded() {
            captureConfigs = Collections.synchronizedMap(captureConfigs);
        }

    }

    /**
     * Lombok generates a getter and a setter for each instance field, which getDefaults and the
     * turnOff helpers use.
     */
    @Getter
    @Setter
    public static class UiSettings {
        private static final int DEFAULT_REPLAY_DURATION_SEC = 10;
        private static final float DEFAULT_REPLAY_SPEED = 0.5f;
        public static final boolean DEFAULT_ZOOM_BUTTONS = false;
        private boolean tapToSetMeteringRegion;
        private boolean confirmStopCaptureAction;
        private boolean backgroundVideoCapture;
        private boolean minimizeButtonVisible;
        private boolean drawPhiGrid;
        private boolean attentionIndicatorVisible;
        private boolean horizonIndicatorVisible;
        private boolean symmetryIndicatorVisible;
        private boolean movementIndicatorVisible;
        private boolean audioLevelIndicatorVisible;
        private boolean verticalIndicatorVisible;
        private boolean statusBarVisible;
        private boolean navigationBarVisible;
        private boolean secondaryDisplay;
        private boolean smoothZoomActive;
        private boolean saveToHiddenMediaFolder;
        private String locale;
        private String storagePath;
        private int drawingColor;
        private int drawingBrushSize;
        private int eraserSize;
        private boolean allowReplay;
        private boolean remoteCamera;
        private boolean disableMetering;
        private boolean disableFocus;
        private boolean wearableDevice;
        private boolean zoomStickScenarioSwitch;
        private boolean muteNotifications;
        private boolean enhancePhoto;
        private boolean delayPhoto;
        private int replayDuration;
        private float replaySpeed;
        private int orientation;
        private boolean showZoomButtons;
        private boolean changeCameraFacing;
        private boolean volumeButton;
        private boolean galleryButton;
        private boolean selfiePreview;
        private boolean rotatePreview;
        private boolean pictureInPicture;
        private boolean playAudioOverlays;
        private boolean continuousZoom;

        /**
         * Sets every field except locale, which stays null. The drawing color and brush size come
         * from app resources, and the eraser is twice the brush size; for example, a brush of 2
         * gives an eraser of 4.
         */
        public static UiSettings getDefaults() {
            UiSettings uiSettings = new UiSettings();
            uiSettings.setTapToSetMeteringRegion(true);
            uiSettings.setConfirmStopCaptureAction(false);
            uiSettings.setBackgroundVideoCapture(false);
            uiSettings.setDrawPhiGrid(false);
            uiSettings.setAttentionIndicatorVisible(true);
            uiSettings.setHorizonIndicatorVisible(true);
            uiSettings.setSymmetryIndicatorVisible(false);
            uiSettings.setAudioLevelIndicatorVisible(false);
            uiSettings.setMovementIndicatorVisible(false);
            uiSettings.setStatusBarVisible(false);
            uiSettings.setNavigationBarVisible(false);
            uiSettings.setMinimizeButtonVisible(true);
            uiSettings.setSmoothZoomActive(false);
            uiSettings.setSaveToHiddenMediaFolder(false);
            uiSettings.setDrawingColor(ResourcesUtils.getColor(R.color.colorAccent));
            uiSettings.setDrawingBrushSize(ResourcesUtils.getDimen(R.dimen.divider));
            uiSettings.setEraserSize(uiSettings.getDrawingBrushSize() * 2);
            uiSettings.setAllowReplay(false);
            uiSettings.setReplayDuration(DEFAULT_REPLAY_DURATION_SEC);
            uiSettings.setReplaySpeed(DEFAULT_REPLAY_SPEED);
            uiSettings.setRemoteCamera(false);
            uiSettings.setDisableMetering(false);
            uiSettings.setDisableFocus(false);
            uiSettings.setZoomStickScenarioSwitch(false);
            uiSettings.setMuteNotifications(false);
            uiSettings.setEnhancePhoto(false);
            uiSettings.setDelayPhoto(false);
            uiSettings.setStoragePath("");
            uiSettings.setShowZoomButtons(DEFAULT_ZOOM_BUTTONS);
            uiSettings.setChangeCameraFacing(false);
            uiSettings.setVolumeButton(false);
            uiSettings.setOrientation(0);
            uiSettings.setGalleryButton(false);
            uiSettings.setSelfiePreview(false);
            uiSettings.setRotatePreview(false);
            uiSettings.setPictureInPicture(false);
            uiSettings.setPlayAudioOverlays(false);
            uiSettings.setVerticalIndicatorVisible(false);
            uiSettings.setContinuousZoom(false);
            uiSettings.setSecondaryDisplay(false);
            uiSettings.setWearableDevice(false);
            return uiSettings;
        }

        /**
         * Each turnOff helper clears one flag on the given instance, which must be non-null.
         * downgrade calls all seven.
         */
        public static void turnOffBackgroundVideoCapture(UiSettings uiSettings) {
            uiSettings.setBackgroundVideoCapture(false);
        }

        public static void turnOffSaveToHiddenMediaFolder(UiSettings uiSettings) {
            uiSettings.setSaveToHiddenMediaFolder(false);
        }

        public static void turnOffAllowReplay(UiSettings uiSettings) {
            uiSettings.setAllowReplay(false);
        }

        public static void turnOffDisableMetering(UiSettings uiSettings) {
            uiSettings.setDisableMetering(false);
        }

        public static void turnOffDisableFocus(UiSettings uiSettings) {
            uiSettings.setDisableFocus(false);
        }

        public static void turnOffPictureInPicture(UiSettings uiSettings) {
            uiSettings.setPictureInPicture(false);
        }

        public static void turnOffPlayAudioOverlays(UiSettings uiSettings) {
            uiSettings.setPlayAudioOverlays(false);
        }
    }
}
