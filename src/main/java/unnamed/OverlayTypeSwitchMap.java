/*
 * Table that maps each listed Overlay.Type ordinal to a fixed case number from 1 to 8. Ordinals
 * not listed stay 0, so a lookup for a type outside the list yields 0.
 */
package unnamed;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;

public abstract class OverlayTypeSwitchMap {
    /**
     * Sized by the enum's constant count at run time, so every ordinal is a valid index.
     */
    public static final int[] OVERLAY_TYPE_CASES = new int[Overlay.Type.values().length];

    static {
        // Each assignment has its own guard, so a constant missing at run time leaves its slot at
        // 0 without stopping the rest.
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.TEXT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.TIMER.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.LEADERBOARD.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.SCOREBOARD.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.PDF.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            OVERLAY_TYPE_CASES[Overlay.Type.AUDIO.ordinal()] = 8;
        } catch (NoSuchFieldError unused8) {
        }
    }
}
