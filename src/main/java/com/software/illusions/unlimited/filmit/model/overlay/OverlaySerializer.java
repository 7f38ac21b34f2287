/*
 * Gson serializer that writes each Overlay by its runtime class, so subclass fields such as a PDF
 * overlay's document URI are included rather than only those Overlay declares.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OverlaySerializer implements JsonSerializer<Overlay> {

    @Override
    public JsonElement serialize(final Overlay overlay, final Type type,
                                 final JsonSerializationContext context) {
        return context.serialize(overlay, overlay.getClass());
    }
}
