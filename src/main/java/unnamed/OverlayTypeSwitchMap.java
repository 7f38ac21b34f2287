package unnamed;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;

public abstract class OverlayTypeSwitchMap {
    /**
     * Indexed by Overlay.Type ordinal and holding switch case labels 1 to 8. A constant that gets
     * no assignment keeps 0, which reaches a switch's default branch.
     */
    public static final int[] $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type = new int[Overlay.Type.values().length];

    static {
        // Each assignment sits in its own try, so a constant absent at runtime raises
        // NoSuchFieldError that leaves its slot at 0 instead of failing class initialization. The
        // numbers must stay in step with the case labels of switches that use this table.
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.TEXT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.TIMER.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.LEADERBOARD.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.SCOREBOARD.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.PDF.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            $SwitchMap$com$software$illusions$unlimited$filmit$model$overlay$Overlay$Type[Overlay.Type.AUDIO.ordinal()] = 8;
        } catch (NoSuchFieldError unused8) {
        }
    }
}
