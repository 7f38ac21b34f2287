/*
 * Holds the state shared by every overlay kind. The id drives equality, hashing and the cached
 * file name, the type is stored as a Type ordinal, and there are a title and visibility plus
 * transient selection, deletion and missing-file flags. Range constants bound the margin, duration
 * and rotation values. copy() picks the concrete subclass by instanceof, makes a fresh instance
 * and fills it through the copy(Overlay) overload, whose base version assigns a new random id.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import androidx.annotation.NonNull;

import com.software.illusions.unlimited.filmit.FilmItApp;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Overlay {
    public final static String FIELD_TYPE = "type";

    /**
     * Margins span -1 to 1 in 0.01 steps, which gives 201 positions.
     */
    public static final float OVERLAY_MARGIN_MAX = 1f;
    public static final float OVERLAY_MARGIN_MIN = -1f;
    public static final float OVERLAY_MARGIN_CENTER_MIN = -1f;
    public static final float OVERLAY_MARGIN_DEFAULT = 0f;
    public static final float OVERLAY_MARGIN_STEP = 0.01f;

    /**
     * Durations span 0.1 to 30 in 0.1 steps, which gives 300 positions.
     */
    public static final float OVERLAY_DURATION_MAX = 30f;
    public static final float OVERLAY_DURATION_MIN = 0.1f;
    public static final float OVERLAY_DURATION_DEFAULT = 0.5f;
    public static final float OVERLAY_DURATION_STEP = 0.1f;

    public static final int OVERLAY_ROTATION_MAX = 360;
    public static final int OVERLAY_ROTATION_MIN = 0;
    public static final int OVERLAY_ROTATION_STEP = 1;

    public static final int OVERLAY_ROTATION_XY_MAX = 180;
    public static final int OVERLAY_ROTATION_XY_MIN = 0;
    public static final int OVERLAY_ROTATION_XY_STEP = 1;

    protected String id;
    private int index = 0;

    /**
     * Holds a Type ordinal; isAudio and isGraphic index Type.values() with it.
     */
    private int type;
    private String title;
    protected boolean visible;
    /**
     * Transient fields are left out of Java serialization; selected is also volatile, so a write
     * made on one thread is seen by the others.
     */
    private volatile transient boolean selected;
    @Setter(AccessLevel.NONE)
    protected transient boolean noMediaFile;
    protected transient boolean deleted;

    /**
     * Returns true only when the value actually changed.
     */
    public boolean changeVisibility(boolean value) {
        if (visible != value) {
            visible = value;
            return true;
        }
        return false;
    }

    /**
     * Resets only the flags; id, type, title and index are kept.
     */
    public void resetToDefaults() {
        selected = false;
        visible = true;
        deleted = false;
        noMediaFile = false;
    }

    /**
     * Marks rather than discards: deleted is only a flag, and unremove clears it.
     */
    public void remove() {
        deleted = true;
    }

    public void unremove() {
        deleted = false;
    }

    /**
     * Builds <cacheDir>/overlays/<id><extension>, creating the folder first; with the base empty
     * extension and id abc, the file is overlays/abc.
     */
    public File getLocalFile() {
        String fileName = id + getExtension();
        File dir = new File(FilmItApp.getInstance().getCacheDir() + File.separator + "overlays");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir.getPath() + File.separator + fileName);
    }

    public String getExtension() {
        return "";
    }

    public long getDuration() {
        return 1000;
    }

    /**
     * Type 6 gives AUDIO, and a value outside 0 to 8 throws ArrayIndexOutOfBoundsException;
     * isGraphic applies the same lookup.
     */
    public boolean isAudio() {
        return Type.values()[getType()] == Type.AUDIO;
    }

    public boolean isGraphic() {
        return Type.values()[getType()] != Type.AUDIO;
    }

    /**
     * The target gets a new random UUID as both its id and its title and takes this overlay's
     * type; the target object itself is returned.
     */
    public Overlay copy(Overlay overlay) {
        overlay.setId(UUID.randomUUID().toString());
        overlay.setType(getType());
        overlay.setTitle(overlay.getId());
        overlay.setVisible(overlay.isVisible());

        return overlay;
    }

    /**
     * Checks run in the order listed and the first match wins; any other class, including a plain
     * Overlay, yields null.
     */
    public Overlay copy() {
        if (this instanceof OverlayVideo)
            return ((OverlayVideo) this).copy(new OverlayVideo());
        if (this instanceof OverlayPdf)
            return ((OverlayPdf) this).copy(new OverlayPdf());
        if (this instanceof OverlayScoreboard)
            return ((OverlayScoreboard) this).copy(new OverlayScoreboard());
        if (this instanceof OverlayLeaderboard)
            return ((OverlayLeaderboard) this).copy(new OverlayLeaderboard());
        if (this instanceof OverlayTimer)
            return ((OverlayTimer) this).copy(new OverlayTimer());
        if (this instanceof OverlayText)
            return ((OverlayText) this).copy(new OverlayText());
        if (this instanceof OverlayImage)
            return ((OverlayImage) this).copy(new OverlayImage());
        if (this instanceof OverlayAudio)
            return ((OverlayAudio) this).copy(new OverlayAudio());
        return null;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * The type field stores the ordinals of these constants, so reordering or inserting constants
     * changes which kind a stored value refers to.
     */
    public enum Type {
        IMAGE,
        TEXT,
        TIMER,
        VIDEO,
        LEADERBOARD,
        SCOREBOARD,
        AUDIO,
        PDF,
        CAMERA;

        @Override
        @NonNull
        public String toString() {
            // Lowercases with the default locale, unlike YouTube.Privacy, which uses Locale.ROOT.
            return super.toString().toLowerCase();
        }
    }

    /**
     * This is an unchecked cast: it throws ClassCastException when the object is not an
     * OverlayGraphic, and toAudio behaves the same way for OverlayAudio.
     */
    public OverlayGraphic toGraphic() {
        return (OverlayGraphic) this;
    }

    public OverlayAudio toAudio() {
        return (OverlayAudio) this;
    }

    /**
     * Overlays are equal only when they share the same runtime class and the same id; this
     * object's id must be non-null, or id.equals throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Overlay overlay = (Overlay) o;
        return id.equals(overlay.id);
    }

    /**
     * Hashes the id alone, which matches equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
