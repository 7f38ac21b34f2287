/*
 * A graphic overlay that gets a fresh random id and always reports size 1, whatever size is set.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import java.util.UUID;

public class OverlayDrawing extends OverlayGraphic {

    public OverlayDrawing() {
        this.resetToDefaults();
        this.setId(UUID.randomUUID().toString());
    }

    @Override
    public float getSize() {
        return 1;
    }
}
