/*
 * Gson deserializer that picks the concrete Overlay subclass from a numeric type field. The value
 * is an Overlay.Type ordinal, and the class is looked up by that constant's name. Classes must be
 * registered under those names beforehand.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.software.illusions.unlimited.filmit.FilmItApp;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OverlayDeserializer implements JsonDeserializer<Overlay> {

    public final String typeFieldName;
    public final HashMap classesByType;

    public OverlayDeserializer(String typeFieldName) {
        this.typeFieldName = typeFieldName;
        classesByType = new HashMap();
    }

    public void registerType(String typeName, Class<? extends Overlay> type) {
        classesByType.put(typeName, type);
    }

    @Override
    public Overlay deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)  {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement overlayType = jsonObject.get(typeFieldName);
        // A value of 2 selects Type.values()[2]; a missing field or a number outside the enum's
        // range throws.
        Overlay.Type t = Overlay.Type.values()[overlayType.getAsInt()];
        Class api = (Class) classesByType.get(t.toString());
        Object obj = FilmItApp.getGson().fromJson(jsonObject, api);
        return (Overlay) obj;
    }
}
