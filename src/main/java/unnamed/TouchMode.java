package unnamed;

/**
 * What a TouchImageView is doing with the current touch.
 */
public enum TouchMode {
    NONE,
    DRAG,
    ZOOM,
    ANIMATE_ZOOM
}
