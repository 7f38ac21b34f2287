/*
 * Static helpers that register named view properties with an Android PropertyMapper and return the
 * integer ids it assigns. An inspection companion later reads property values back under those
 * ids. Numeric autosize settings use mapInt, and tint lists and modes use mapObject. Two more
 * helpers construct an accessibility TouchDelegateInfo and the exception a companion throws when
 * properties are read before they were mapped.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.Map;
import java.util.function.IntFunction;

public abstract class PropertyMappers {

    /**
     * The returned id must be kept and used when reading this property's value.
     */
    public static int mapAutoSizeStepGranularity(PropertyMapper mapper, int attrId) {
        return mapper.mapInt("autoSizeStepGranularity", attrId);
    }

    public static int mapButtonTint(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("buttonTint", attrId);
    }

    public static int mapButtonTintMode(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("buttonTintMode", attrId);
    }

    public static int mapCheckMarkTint(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("checkMarkTint", attrId);
    }

    public static int mapBackgroundTint(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("backgroundTint", attrId);
    }

    public static int mapAutoSizeTextType(PropertyMapper mapper, int attrId, IntFunction mapping) {
        // mapping turns the stored int of autoSizeTextType into the display name the inspector
        // shows.
        return mapper.mapIntEnum("autoSizeTextType", attrId, mapping);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        // map pairs touch regions with the views that receive touches in them.
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        // Thrown when reading properties before mapProperties has filled in the ids.
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static int mapBackgroundTintMode(PropertyMapper mapper, int attrId) {
        // Mode properties are mapped as objects, the same way as their tint-list counterparts.
        return mapper.mapObject("backgroundTintMode", attrId);
    }

    public static int mapCheckMarkTintMode(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("checkMarkTintMode", attrId);
    }

    public static int mapTint(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("tint", attrId);
    }

    public static int mapDrawableTint(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("drawableTint", attrId);
    }

    public static int mapDrawableTintMode(PropertyMapper mapper, int attrId) {
        return mapper.mapObject("drawableTintMode", attrId);
    }

    public static int mapAutoSizeMaxTextSize(PropertyMapper mapper, int attrId) {
        return mapper.mapInt("autoSizeMaxTextSize", attrId);
    }

    public static int mapAutoSizeMinTextSize(PropertyMapper mapper, int attrId) {
        return mapper.mapInt("autoSizeMinTextSize", attrId);
    }
}
