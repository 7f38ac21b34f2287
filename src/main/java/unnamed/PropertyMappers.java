package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.Map;
import java.util.function.IntFunction;

/**
 * Static wrappers over PropertyMapper and related inspector types. Each map call pairs a property
 * name with an attribute id and returns the property id that the companion later uses to read the
 * value.
 */
public abstract class PropertyMappers {

    /**
     * The name string is the key the inspector shows, so it must match the property name exactly.
     * Sizes and granularity go through mapInt.
     */
    public static int mapAutoSizeStepGranularity(PropertyMapper $this$mapAutoSizeStepGranularity, int attrId) {
        return $this$mapAutoSizeStepGranularity.mapInt("autoSizeStepGranularity", attrId);
    }

    /**
     * Tint and tint-mode values go through mapObject, so they are read as objects rather than
     * primitives.
     */
    public static int mapButtonTint(PropertyMapper $this$mapButtonTint, int attrId) {
        return $this$mapButtonTint.mapObject("buttonTint", attrId);
    }

    public static int mapButtonTintMode(PropertyMapper $this$mapButtonTintMode, int attrId) {
        return $this$mapButtonTintMode.mapObject("buttonTintMode", attrId);
    }

    public static int mapCheckMarkTint(PropertyMapper $this$mapCheckMarkTint, int attrId) {
        return $this$mapCheckMarkTint.mapObject("checkMarkTint", attrId);
    }

    public static int mapBackgroundTint(PropertyMapper $this$mapBackgroundTint, int attrId) {
        return $this$mapBackgroundTint.mapObject("backgroundTint", attrId);
    }

    /**
     * mapping turns the raw int value into the enum name the inspector displays.
     */
    public static int mapAutoSizeTextType(PropertyMapper $this$mapAutoSizeTextType, int attrId, IntFunction mapping) {
        return $this$mapAutoSizeTextType.mapIntEnum("autoSizeTextType", attrId, mapping);
    }

    /**
     * The map is passed straight to the framework constructor.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static int mapBackgroundTintMode(PropertyMapper $this$mapBackgroundTintMode, int attrId) {
        return $this$mapBackgroundTintMode.mapObject("backgroundTintMode", attrId);
    }

    public static int mapCheckMarkTintMode(PropertyMapper $this$mapCheckMarkTintMode, int attrId) {
        return $this$mapCheckMarkTintMode.mapObject("checkMarkTintMode", attrId);
    }

    public static int mapTint(PropertyMapper $this$mapTint, int attrId) {
        return $this$mapTint.mapObject("tint", attrId);
    }

    public static int mapDrawableTint(PropertyMapper $this$mapDrawableTint, int attrId) {
        return $this$mapDrawableTint.mapObject("drawableTint", attrId);
    }

    public static int mapDrawableTintMode(PropertyMapper $this$mapDrawableTintMode, int attrId) {
        return $this$mapDrawableTintMode.mapObject("drawableTintMode", attrId);
    }

    public static int mapAutoSizeMaxTextSize(PropertyMapper $this$mapAutoSizeMaxTextSize, int attrId) {
        return $this$mapAutoSizeMaxTextSize.mapInt("autoSizeMaxTextSize", attrId);
    }

    public static int mapAutoSizeMinTextSize(PropertyMapper $this$mapAutoSizeMinTextSize, int attrId) {
        return $this$mapAutoSizeMinTextSize.mapInt("autoSizeMinTextSize", attrId);
    }
}
