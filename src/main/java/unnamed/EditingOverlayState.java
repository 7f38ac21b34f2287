package unnamed;

/**
 * The overlay being edited from the merge screen, by id; merging waits until it is cleared.
 */
public final class EditingOverlayState {
    public final String overlayId;

    public EditingOverlayState(String overlayId) {
        this.overlayId = overlayId;
    }
}
