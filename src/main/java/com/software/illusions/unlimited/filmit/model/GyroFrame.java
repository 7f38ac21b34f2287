/*
 * Packs one gyroscope reading into a pooled buffer as three consecutive floats x, y, z, keeping
 * the timestamp and values as fields; the 12-byte limit caps any larger pooled buffer.
 */
package com.software.illusions.unlimited.filmit.model;

import lombok.Getter;
import lombok.Setter;

public class GyroFrame extends DataBuffer {

    public GyroFrame(long timestamp, float x, float y, float z) {
        super();
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        data = getByteBuffer(12);
        data.clear();
        data.putFloat(x);
        data.putFloat(y);
        data.putFloat(z);
        data.limit(12);
    }

    @Getter
    public final float x;

    @Getter
    public final float y;

    @Getter
    public final float z;

    @Getter
    @Setter
    public int type;
}
