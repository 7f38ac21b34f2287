/*
 * Holds the settings of one overlay animation: a type code, start and end values, a duration, a
 * loop flag, an interpolator code, an optional end rectangle and an optional point path.
 * changeType clears the transient runtime fields, such as the initial margins, rotation, size,
 * direction, start rectangle and ended flag, and then applies per-type defaults. writeToParcel and
 * the Parcel constructor move only the non-transient fields, in one fixed order. The copy
 * constructor carries over the persistent settings, giving the copy its own end rectangle and
 * list.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

import unnamed.ParcelableCreator;

@Getter
public class OverlayAnimation implements Parcelable {

    /**
     * Type codes. changeType sets defaults only for BLINKING, ROTATION, MOVE and SHAKING. Any
     * other code keeps its previous start, end, duration and loop values, although the runtime
     * state is still cleared.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BLINKING = 1;
    public static final int TYPE_ROTATION = 2;
    public static final int TYPE_MOVE = 3;
    public static final int TYPE_SHAKING = 4;
    public static final int TYPE_SWING = 5;
    public static final int TYPE_CUSTOM_PATH = 6;

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public static final int INTERPOLATOR_LINEAR = 0;

    public static final float DURATION_DEFAULT = 0.5f;

    public static final int RANGE_START = 0;

    public static final Parcelable.Creator<OverlayAnimation> CREATOR = new ParcelableCreator(3);

    @Setter
    private float duration;
    @Setter
    private float endValue = 0;
    @Setter
    private float startValue = 0;
    @Setter
    private int type;
    @Setter
    private boolean loop;
    @Setter
    private int interpolator;

    @Setter
    private float value;

    /**
     * Runtime baseline captured while the animation runs. The parcel code never writes it, and
     * changeType resets it to zero, null or LEFT.
     */
    @Setter
    private transient float initialMarginX;
    @Setter
    private transient float initialMarginY;
    @Setter
    private transient int initialRotation;
    @Setter
    private transient float initialSize;
    @Setter
    private transient int direction;
    @Setter
    private transient RectF startPosition;
    @Setter
    private RectF endPosition;
    @Setter
    private ArrayList<PointF> path = null;
    @Setter
    private transient boolean ended;

    /**
     * Type stays 0 (TYPE_NONE), and changeType is not called, so the duration is 1.0 rather than
     * DURATION_DEFAULT.
     */
    public OverlayAnimation() {
        duration = 1.0f;
    }

    /**
     * Entries follow the order TYPE_NONE through TYPE_SHAKING, so list position i corresponds to
     * type code i; there are no entries for SWING or CUSTOM_PATH.
     */
    public static ArrayList<String> getAnimationTypeListForSelector() {
        ArrayList<String> animationList = new ArrayList<>();
        animationList.add(ResourcesUtils.getString(R.string.off));
        animationList.add(ResourcesUtils.getString(R.string.blinking));
        animationList.add(ResourcesUtils.getString(R.string.rotation));
        animationList.add(ResourcesUtils.getString(R.string.movement));
        animationList.add(ResourcesUtils.getString(R.string.shaking));
        return animationList;
    }

    public void changeDirection() {
        // Maps LEFT to RIGHT and every other value, RIGHT included, to LEFT.
        direction = direction == DIRECTION_LEFT ? DIRECTION_RIGHT : DIRECTION_LEFT;
    }

    /**
     * Clears the runtime state before setting defaults so a running animation restarts from a
     * fresh baseline; for example, changeType(TYPE_SHAKING) leaves startValue -15, endValue 15,
     * duration 0.5 and loop true.
     */
    public void changeType(int type) {

        startPosition = null;
        initialSize = 0;
        initialMarginX = 0;
        initialMarginY = 0;
        initialRotation = 0;
        this.type = type;
        direction = DIRECTION_LEFT;
        ended = false;

        // There is no default branch, so other type codes skip the value defaults.
        switch (type) {
            case TYPE_BLINKING:
                endValue = 0;
                startValue = 0;
                duration = 0.5f;
                loop = true;
                break;

            case TYPE_ROTATION:
                endValue = 0;
                startValue = 0;
                duration = 0.5f;
                loop = true;
                break;

            case TYPE_MOVE:
                endValue = 0;
                startValue = 0;
                duration = 0.5f;
                loop = false;
                break;

            case TYPE_SHAKING:
                startValue = -15;
                endValue = 15;
                duration = 0.5f;
                loop = true;
                break;
        }
    }

    @Override
    @NonNull
    public String toString() {

        // Every code outside the four listed, including SWING and CUSTOM_PATH, is labelled with
        // the "off" string.
        switch (type) {
            case TYPE_BLINKING:
                return ResourcesUtils.getString(R.string.blinking);

            case TYPE_ROTATION:
                return ResourcesUtils.getString(R.string.rotation);

            case TYPE_MOVE:
                return ResourcesUtils.getString(R.string.movement);

            case TYPE_SHAKING:
                return ResourcesUtils.getString(R.string.shaking);

            default:
                return ResourcesUtils.getString(R.string.off);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: type, duration, startValue, value,
        // endValue, endPosition, loop as a byte, interpolator, then path.
        dest.writeInt(this.type);
        dest.writeFloat(this.duration);
        dest.writeFloat(this.startValue);
        dest.writeFloat(this.value);
        dest.writeFloat(this.endValue);
        dest.writeParcelable(this.endPosition, flags);
        dest.writeByte((byte) (this.loop ? 1 : 0));
        dest.writeInt(this.interpolator);
        // A null path is written with length -1 and is read back as null by createTypedArrayList.
        dest.writeTypedList(this.path);
    }

    public OverlayAnimation(int type) {
        this.type = type;
        changeType(type);
    }

    /**
     * The end rectangle is duplicated, but the new path list holds the same PointF objects as the
     * source list; value, interpolator and all transient fields keep their defaults.
     */
    public OverlayAnimation(OverlayAnimation copy) {
        this.type = copy.type;
        this.duration = copy.duration;
        this.startValue = copy.startValue;
        this.endValue = copy.endValue;
        this.loop = copy.loop;
        if (copy.endPosition != null) {
            this.endPosition = new RectF(copy.endPosition);
        }
        if (copy.path != null) {
            this.path = new ArrayList<>(copy.path);
        }
    }

    /**
     * Reads fields in the order writeToParcel wrote them; transient fields are left at Java
     * defaults, so startPosition is null and direction is LEFT.
     */
    public OverlayAnimation(Parcel in) {
        this.type = in.readInt();
        this.duration = in.readFloat();
        this.startValue = in.readFloat();
        this.value = in.readFloat();
        this.endValue = in.readFloat();
        this.endPosition = in.readParcelable(RectF.class.getClassLoader());
        this.loop = in.readByte() != 0;
        this.interpolator = in.readInt();
        this.path = in.createTypedArrayList(PointF.CREATOR);
    }
}
