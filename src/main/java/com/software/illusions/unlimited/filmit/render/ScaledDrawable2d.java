package com.software.illusions.unlimited.filmit.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Drawable2d whose texture coordinates can be scaled about the texture centre. A scale of 1 shows
 * the whole texture; 0.5 shows the centre half, stretched over the shape.
 */
public class ScaledDrawable2d extends Drawable2d {
    public FloatBuffer tweakedTexCoordArray;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public boolean recalculate = true;
    /**
     * Pixel size of the source drawn with this shape; 0 until set.
     */
    public int width;
    public int height;

    public ScaledDrawable2d(Prefab shape) {
        super(shape);
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        if (this.scaleX != scaleX || this.scaleY != scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            recalculate = true;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        if (recalculate) {
            FloatBuffer parentBuf = super.getTexCoordArray();
            int count = parentBuf.capacity();
            if (tweakedTexCoordArray == null) {
                ByteBuffer bb = ByteBuffer.allocateDirect(count * SIZEOF_FLOAT);
                bb.order(ByteOrder.nativeOrder());
                tweakedTexCoordArray = bb.asFloatBuffer();
            }
            FloatBuffer fb = tweakedTexCoordArray;
            // Pulls each coordinate toward 0.5: with scale 0.5, 0 becomes 0.25 and 1 becomes 0.75.
            for (int i = 0; i < count; i += 2) {
                float s = parentBuf.get(i);
                float t = parentBuf.get(i + 1);
                fb.put(i, (s - 0.5f) * scaleX + 0.5f);
                fb.put(i + 1, (t - 0.5f) * scaleY + 0.5f);
            }
            fb.position(0);
            recalculate = false;
        }
        return tweakedTexCoordArray;
    }
}
